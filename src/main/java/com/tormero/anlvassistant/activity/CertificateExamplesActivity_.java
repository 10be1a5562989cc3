/*
 * Binds the certificate examples screen's ten views and starts loading its images. onCreate
 * registers this activity as a view-change listener while its own notifier is current, puts the
 * previous notifier back, and then sets the layout. Whichever setContentView overload runs,
 * onViewChanged looks up the five text views and five image views before calling loadExamples.
 * CertificateExamplesIntentBuilder makes intents targeting this class.
 */
package com.tormero.anlvassistant.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormero.anlvassistant.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CertificateExamplesActivity_ extends CertificateExamplesActivity
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static CertificateExamplesIntentBuilder intentBuilder(Context context) {
        return new CertificateExamplesIntentBuilder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current. It is kept here so it can be
        // restored once registration and super.onCreate are done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(com.tormero.anlvassistant.R.layout.activity_certificate_examples);
    }

    private void injectExtras_(Bundle savedInstanceState) {
        // Only registers the listener; this screen reads no extras and ignores savedInstanceState.
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Notifying after super.setContentView means the lookups in onViewChanged run against the
        // new content.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: the caller picks T, and a mismatch with the real view type fails
        // at the caller's explicit cast in onViewChanged.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tv1 = ((TextView) hasViews.internalFindViewById(R.id.tv1));
        tv2 = ((TextView) hasViews.internalFindViewById(R.id.tv2));
        tv3 = ((TextView) hasViews.internalFindViewById(R.id.tv3));
        tv4 = ((TextView) hasViews.internalFindViewById(R.id.tv4));
        tv5 = ((TextView) hasViews.internalFindViewById(R.id.tv5));
        iv1 = ((ImageView) hasViews.internalFindViewById(R.id.iv1));
        iv2 = ((ImageView) hasViews.internalFindViewById(R.id.iv2));
        iv3 = ((ImageView) hasViews.internalFindViewById(R.id.iv3));
        iv4 = ((ImageView) hasViews.internalFindViewById(R.id.iv4));
        iv5 = ((ImageView) hasViews.internalFindViewById(R.id.iv5));
        // loadExamples needs all the image views set, so it runs last.
        loadExamples();
    }

    public static class CertificateExamplesIntentBuilder
            extends ActivityIntentBuilder<CertificateExamplesIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public CertificateExamplesIntentBuilder(Context context) {
            super(context, CertificateExamplesActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Picks the launcher in a fixed order: support fragment (launch options dropped),
            // platform fragment, activity context through ActivityCompat, and finally a plain
            // context. A plain context cannot deliver a result, so requestCode goes unused there.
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
