/*
 * Subclass of NetRecogResultActivity that inflates activity_net_recog_result and binds its views
 * through AndroidAnnotations' view-change notification. onCreate swaps in this instance's notifier
 * just long enough for init_ to register the listener, then sets the layout. Each setContentView
 * overload notifies that listener, and onViewChanged assigns the two images and the result text
 * before calling showResult. The nested builder creates the launch Intent for this class.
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

public final class NetRecogResultActivity_ extends NetRecogResultActivity
        implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static NetRecogResultIntentBuilder intentBuilder(Context context) {
        return new NetRecogResultIntentBuilder(context);
    }

    /**
     * init_ must run while onViewChangedNotifier_ is current, or the listener would register
     * elsewhere and onViewChanged would never fire. The previous notifier is restored before the
     * layout is set.
     */
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_net_recog_result);
    }

    /**
     * Binds headIv, cutIv and resultText, then calls showResult, which writes to all three. A
     * later setContentView repeats both the binding and showResult.
     */
    public void onViewChanged(HasViews hasViews) {
        headImageView = (ImageView) hasViews.internalFindViewById(R.id.headIv);
        cutImageView = (ImageView) hasViews.internalFindViewById(R.id.cutIv);
        resultTextView = (TextView) hasViews.internalFindViewById(R.id.resultText);
        showResult();
    }

    @Override
    public void setContentView(int layoutResID) {
        // super first, so the views exist before onViewChanged searches for them.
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

    public static class NetRecogResultIntentBuilder
            extends ActivityIntentBuilder<NetRecogResultIntentBuilder> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment supportFragment_;

        public NetRecogResultIntentBuilder(Context context) {
            super(context, NetRecogResultActivity_.class);
        }

        /**
         * Order of choice: support fragment, then framework fragment, then the context. An
         * Activity context gets its result back through ActivityCompat. Any other context only
         * calls startActivity, so requestCode is never answered.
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
