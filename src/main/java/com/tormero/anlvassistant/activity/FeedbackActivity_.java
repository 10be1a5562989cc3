/*
 * Subclass that binds FeedbackActivity's views and its submit handler. During onCreate it installs
 * its own notifier, registers itself as a listener, runs the parent onCreate and then sets the
 * feedback layout. Every setContentView overload notifies the listener, so onViewChanged fills the
 * parent's text fields, attaches the submit click and then calls init, which adds the text
 * watcher. IntentBuilder starts the activity from a support fragment, a fragment or a context.
 */
package com.tormero.anlvassistant.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.view.MutiLineEditText;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FeedbackActivity_
    extends FeedbackActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives this activity's registration while it is the installed notifier during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier so init_ registers with it, and restores the previous
        // one after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the int overload below, which notifies and triggers onViewChanged.
        setContentView(R.layout.activity_feedback);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when the id is not in the layout, so the submit view is null-checked.
        return findViewById(id);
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
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so the fields are rebound whichever way the content is set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Assigns the parent's fields, which its text watcher and submit method read.
        feedbackText = ((MutiLineEditText) hasViews.internalFindViewById(R.id.feedbackText));
        feedbackHintText = ((TextView) hasViews.internalFindViewById(R.id.feedbackHintText));
        numHintText = ((TextView) hasViews.internalFindViewById(R.id.numHintText));
        // The submit button is only given a click handler, so it is looked up as a plain View.
        View view_feedbackSubmitBtn = hasViews.internalFindViewById(R.id.feedbackSubmitBtn);
        if (view_feedbackSubmitBtn!= null) {
            view_feedbackSubmitBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FeedbackActivity_.this.feedbackSubmitBtn();
                }

            }
            );
        }
        // init runs after the fields are set, because it attaches the watcher to feedbackText.
        init();
    }

    @SuppressWarnings("unchecked")
    public static class IntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<FeedbackActivity_.IntentBuilder> {

        /**
         * Nothing in this class assigns these, so they stay null and starting falls through to the
         * context branch.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, FeedbackActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
