/*
 * Subclass of PicSelectActivity that inflates activity_pic_select and binds its views through
 * AndroidAnnotations' view-change notification. onCreate registers this instance as a listener on
 * its own notifier while the superclass starts, restores the previous notifier, then sets the
 * layout. Every setContentView overload then triggers onViewChanged, which fills the view fields
 * and starts the grid setup. The nested builder creates the launch Intent; callers add extras such
 * as picType and type before starting it.
 */
package com.tormero.anlvassistant.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormero.anlvassistant.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PicSelectActivity_ extends PicSelectActivity
        implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static PicSelectIntentBuilder intentBuilder(Context context) {
        return new PicSelectIntentBuilder(context);
    }

    /**
     * Registration in init_ has to happen while onViewChangedNotifier_ is current. Setting the
     * layout only after super.onCreate means the title-bar setup that setupRecyclerView relies on
     * has already run in the superclass.
     */
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_pic_select);
    }

    /**
     * Binds the grid, the three step labels, the certificate-type label and the date label, then
     * calls setupRecyclerView, which uses these fields. A later setContentView reruns the setup
     * and reloads the images.
     */
    public void onViewChanged(HasViews hasViews) {
        picRecyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.localPicSelectRecycleView);
        step1Button = (TextView) hasViews.internalFindViewById(R.id.step1btn);
        step2Button = (TextView) hasViews.internalFindViewById(R.id.step2btn);
        step3Button = (TextView) hasViews.internalFindViewById(R.id.step3btn);
        certTypeTextView = (TextView) hasViews.internalFindViewById(R.id.certTypeText);
        dateTextView = (TextView) hasViews.internalFindViewById(R.id.dateText);
        setupRecyclerView();
    }

    @Override
    public void setContentView(int layoutResID) {
        // super first, so findViewById can see the new layout when the notifier fires.
        super.setContentView(layoutResID);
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

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static class PicSelectIntentBuilder
            extends ActivityIntentBuilder<PicSelectIntentBuilder> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment supportFragment_;

        public PicSelectIntentBuilder(Context context) {
            super(context, PicSelectActivity_.class);
        }

        /**
         * Order of choice: support fragment, then framework fragment, then the context. Only an
         * Activity context gets requestCode back in onActivityResult; PicSelectActivity itself
         * waits for code 8 from the submit screen this way.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment_ != null) {
                supportFragment_.startActivityForResult(intent, requestCode);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }
    }
}
