/*
 * Concrete activity built on Wzhy1Activity that binds its views and lets callers start it by
 * intent. onCreate registers this instance with its own OnViewChangedNotifier, runs the parent
 * onCreate, then inflates activity_wzhy1. Each setContentView overload fires the notifier, which
 * calls onViewChanged. That method binds nameInput and idInput, hooks nextBtn to submit, and
 * finally runs initViews. Callers launch the screen through intentBuilder and the nested starter.
 */
package com.tormero.anlvassistant.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tormero.anlvassistant.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Wzhy1Activity_
    extends Wzhy1Activity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; registration in init_ and the notify calls in
     * setContentView both go through it, so views are bound only for this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static Wzhy1ActivityStarter intentBuilder(Context context) {
        return new Wzhy1ActivityStarter(context);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance notifier is swapped in only around init_ and super.onCreate, so the static
        // registration in init_ lands on this activity's notifier. The previous notifier is
        // restored before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here triggers onViewChanged, so the parent's view fields stay null until this
        // line has run.
        setContentView(R.layout.activity_wzhy1);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after every overload means the fields are rebound to whichever layout was set
        // last.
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
        // internalFindViewById returns null for an id missing from the layout, which leaves the
        // field null. A view of another type throws ClassCastException at this cast.
        nameInput = ((EditText) hasViews.internalFindViewById(R.id.nameText));
        idInput = ((EditText) hasViews.internalFindViewById(R.id.certificateText));
        View view_nextBtn = hasViews.internalFindViewById(R.id.nextBtn);
        // The click listener is attached only when the layout actually contains the button.
        if (view_nextBtn!= null) {
            view_nextBtn.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view_) {
                    Wzhy1Activity_.this.submit();
                }

            }
            );
        }
        // initViews runs last so it can rely on the fields bound above.
        initViews();
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's target type decides T, so a mismatch surfaces where the
        // result is assigned.
        return ((T) findViewById(id));
    }

    public static class Wzhy1ActivityStarter
        extends ActivityIntentBuilder<Wzhy1ActivityStarter>
    {

        private android.app.Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public Wzhy1ActivityStarter(Context context) {
            super(context, Wzhy1Activity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launch target is tried in a fixed order: support fragment, then platform
            // fragment, then an Activity context via ActivityCompat. Any other Context falls back
            // to startActivity, which delivers no result for requestCode.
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
