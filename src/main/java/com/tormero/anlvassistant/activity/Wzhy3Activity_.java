/*
 * Concrete activity built on Wzhy3Activity that binds its views and lets callers start it by
 * intent. onCreate registers this instance with its own OnViewChangedNotifier, runs the parent
 * onCreate, then inflates activity_wzhy3. Each setContentView overload fires the notifier, which
 * calls onViewChanged to bind editLayout, nameEdit, certificateEdit and headPhoto and then run
 * initContent.
 */
package com.tormero.anlvassistant.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tormero.anlvassistant.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Wzhy3Activity_
    extends Wzhy3Activity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; init_ registers the activity with it and every
     * setContentView overload notifies through it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static Wzhy3ActivityStarter intentBuilder(Context context) {
        return new Wzhy3ActivityStarter(context);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance notifier is active only while init_ and super.onCreate run, so the
        // registration made in init_ goes to this activity. The previous notifier is restored
        // before inflation.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This line triggers onViewChanged, so initContent, and with it the progress dialog, exist
        // only after it has run.
        setContentView(R.layout.activity_wzhy3);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after each overload rebinds the fields and calls initContent again whenever a
        // layout is set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null, and a view of another type throws ClassCastException
        // at the cast. initContent uses all four fields without null checks.
        editLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.editLayout));
        nameEdit = ((EditText) hasViews.internalFindViewById(R.id.nameText));
        certificateEdit = ((EditText) hasViews.internalFindViewById(R.id.certificateText));
        headPhoto = ((ImageView) hasViews.internalFindViewById(R.id.headPhoto));
        // initContent must come after the bindings because it writes into these views at once.
        initContent();
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: T is taken from the assignment target, so a type mismatch fails at the
        // caller's cast.
        return ((T) findViewById(id));
    }

    public static class Wzhy3ActivityStarter
        extends ActivityIntentBuilder<Wzhy3ActivityStarter>
    {

        private android.app.Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public Wzhy3ActivityStarter(Context context) {
            super(context, Wzhy3Activity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The starter is tried in this order: support fragment, platform fragment, an Activity
            // context through ActivityCompat, then plain startActivity for other contexts, which
            // returns no result.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
