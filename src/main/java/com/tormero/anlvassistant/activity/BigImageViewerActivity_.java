/*
 * Binds the image viewer's views, wires its clicks and starts it. onCreate makes its own notifier
 * current while registering itself as a view-change listener, restores the previous one, then sets
 * the layout. Each setContentView overload fires onViewChanged, which looks up the photo view and
 * both buttons, sends photo taps to onBackClick and rotate taps to rotateImage, then runs
 * initFromIntent. BigImageViewerIntentBuilder creates intents for this class; initFromIntent reads
 * its extras from the intent that started the screen.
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

import com.tormero.anlvassistant.R;
import com.bm.library.PhotoView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BigImageViewerActivity_ extends BigImageViewerActivity
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static BigImageViewerIntentBuilder intentBuilder(Context context) {
        return new BigImageViewerIntentBuilder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout is the step that binds the views and runs initFromIntent, which can
        // finish the activity at once when the source is missing.
        setContentView(com.tormero.anlvassistant.R.layout.activity_big_img_view);
    }

    private void injectExtras_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void setContentView(int layoutResID) {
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
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        bigPhotoView = ((PhotoView) hasViews.internalFindViewById(R.id.bigPhotoView));
        rotateBtn = ((ImageView) hasViews.internalFindViewById(R.id.rotateBtn));
        backBtn = ((ImageView) hasViews.internalFindViewById(R.id.backBtn));
        // A tap on the photo is treated like pressing back, so it can open the save-rotation
        // dialog.
        if (bigPhotoView!= null) {
            bigPhotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BigImageViewerActivity_.this.onBackClick();
                }
            });
        }
        if (rotateBtn!= null) {
            rotateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BigImageViewerActivity_.this.rotateImage();
                }
            });
        }
        // Called after the click wiring. initFromIntent also sets backBtn's listener and uses all
        // three views.
        initFromIntent();
    }

    public static class BigImageViewerIntentBuilder
            extends ActivityIntentBuilder<BigImageViewerIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public BigImageViewerIntentBuilder(Context context) {
            super(context, BigImageViewerActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Prefers a support fragment (options are not passed on that path), then a platform
            // fragment, then the context as an activity. A context that is not an activity starts
            // the screen with no result, ignoring requestCode.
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
