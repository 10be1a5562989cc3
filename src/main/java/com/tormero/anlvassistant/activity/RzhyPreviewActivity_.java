/*
 * This subclass of RzhyPreviewActivity is the one that gets launched. It inflates
 * activity_rzhy_preview, binds fullPhotoView, then calls initPreview, and it supplies an intent
 * builder that can start it for a result. Every setContentView overload notifies the per-instance
 * injector, whose onViewChanged callback does the binding. As a result, initPreview always runs
 * after the layout exists.
 */
package com.tormero.anlvassistant.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import com.tormero.anlvassistant.R;
import com.bm.library.PhotoView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RzhyPreviewActivity_ extends RzhyPreviewActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; this activity registers itself on it during onCreate so layout
     * changes reach onViewChanged.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    public static RzhyPreviewActivity_.PreviewIntentBuilder intentBuilder(Context context) {
        return new RzhyPreviewActivity_.PreviewIntentBuilder(context);
    }

    private void initInjector(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps this notifier in so that initInjector's registration, and any made during
        // super.onCreate, attach to it. It then restores the previous notifier before inflating.
        // Without this order, setContentView would find no listener and the views would stay
        // unbound.
        OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initInjector(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewInjector);
        setContentView(R.layout.activity_rzhy_preview);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires onViewChanged, which rebinds views and calls initPreview again, so each later
        // setContentView call repeats the preview setup.
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binding must come first because initPreview dereferences fullPhotoView immediately.
        fullPhotoView = ((PhotoView) hasViews.internalFindViewById(R.id.fullPhotoView));
        initPreview();
    }

    public static class PreviewIntentBuilder
            extends ActivityIntentBuilder<RzhyPreviewActivity_.PreviewIntentBuilder> {

        /**
         * Both stay null because nothing in this class assigns them, so startForResult here takes
         * the context branch.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;


        public PreviewIntentBuilder(Context context) {
            super(context, RzhyPreviewActivity_.class);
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
