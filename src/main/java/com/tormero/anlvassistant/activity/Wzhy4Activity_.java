/*
 * Concrete activity built on Wzhy4Activity that binds its views, routes its buttons and lets
 * callers start it by intent. onCreate registers this instance with its own OnViewChangedNotifier
 * around the parent onCreate, then inflates activity_wzhy4. Each setContentView overload fires the
 * notifier, which calls onViewChanged. That method binds the layouts, images, texts and the retry
 * and re-edit buttons, and attaches five click handlers. Only after that does it call refreshView
 * to render the result.
 */
package com.tormero.anlvassistant.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormero.anlvassistant.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Wzhy4Activity_
    extends Wzhy4Activity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; the registration in init_ and the notify calls in
     * setContentView both go through it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static Wzhy4ActivityStarter intentBuilder(Context context) {
        return new Wzhy4ActivityStarter(context);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in the instance notifier only around init_ and super.onCreate makes the static
        // registration target this activity. The previous notifier is back in place before
        // inflation.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here triggers onViewChanged, so the result is rendered only after this line.
        setContentView(R.layout.activity_wzhy4);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after every overload rebinds the views and renders the result again for
        // whichever layout was set last.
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
        // A missing id leaves the field null. displayResult uses passLayout, failLayout,
        // messageText, retryBtn and reeditBtn without null checks, so the layout must provide
        // them.
        passLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.wzhyResultPassLayout));
        failLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.wzhyResultFailLayout));
        faceImage = ((ImageView) hasViews.internalFindViewById(R.id.hyImage));
        idPhoto = ((ImageView) hasViews.internalFindViewById(R.id.zjImage));
        messageText = ((TextView) hasViews.internalFindViewById(R.id.wzhyResultMsgText));
        similarScoreText = ((TextView) hasViews.internalFindViewById(R.id.similarScoreText));
        retryBtn = ((Button) hasViews.internalFindViewById(R.id.retryBtn));
        reeditBtn = ((Button) hasViews.internalFindViewById(R.id.reeditBtn));
        // These three buttons are needed only for their click handlers, so they are held in locals
        // instead of fields.
        View view_passBtn = hasViews.internalFindViewById(R.id.passBtn);
        View view_rejectBtn = hasViews.internalFindViewById(R.id.rejectBtn);
        View view_okBtn = hasViews.internalFindViewById(R.id.okBtn);
        // Each handler is attached only when the view exists in the layout. Pass sends audit value
        // 1.
        if (view_passBtn!= null) {
            view_passBtn.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view_) {
                    Wzhy4Activity_.this.passBtn();
                }

            }
            );
        }
        // retryBtn and reeditBtn are fields, so displayResult can also change their visibility and
        // enabled state.
        if (retryBtn!= null) {
            retryBtn.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view_) {
                    Wzhy4Activity_.this.retryBtn();
                }

            }
            );
        }
        if (view_rejectBtn!= null) {
            // Reject asks for confirmation before sending audit value 2.
            view_rejectBtn.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view_) {
                    Wzhy4Activity_.this.rejectBtn();
                }

            }
            );
        }
        if (view_okBtn!= null) {
            // okBtn closes with RESULT_OK without contacting the server.
            view_okBtn.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view_) {
                    Wzhy4Activity_.this.finishWithSuccess();
                }

            }
            );
        }
        if (reeditBtn!= null) {
            // reeditBtn returns RESULT_CANCELED without data, which makes Wzhy3Activity close as
            // well.
            reeditBtn.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view_) {
                    Wzhy4Activity_.this.finishWithCancel();
                }

            }
            );
        }
        // Rendering comes last so displayResult sees every field bound and every handler attached.
        refreshView();
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: T follows the caller's assignment, so a wrong view type fails at the
        // caller's cast.
        return ((T) findViewById(id));
    }

    public static class Wzhy4ActivityStarter
        extends ActivityIntentBuilder<Wzhy4ActivityStarter>
    {

        private android.app.Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public Wzhy4ActivityStarter(Context context) {
            super(context, Wzhy4Activity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The starter is tried in this order: support fragment, platform fragment, an Activity
            // context through ActivityCompat with lastOptions. Any other context gets plain
            // startActivity, so requestCode 5 from Wzhy3Activity returns a result only when it
            // launches from an Activity.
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
