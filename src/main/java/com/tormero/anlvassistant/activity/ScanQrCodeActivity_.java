/*
 * This subclass of ScanQrCodeActivity is the one that gets launched. It inflates activity_smcz1,
 * binds the scan container, the three step labels and the camera surface, then calls initUi. It
 * also supplies an intent builder that starts it for a result from a support fragment, a framework
 * fragment or an activity. Each setContentView overload notifies the injector, so binding always
 * follows inflation.
 */
package com.tormero.anlvassistant.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormero.anlvassistant.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ScanQrCodeActivity_
        extends ScanQrCodeActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that receives this activity's registration during onCreate.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    public static ScanQrCodeActivity_.ScanIntentBuilder intentBuilder(Context context) {
        return new ScanQrCodeActivity_.ScanIntentBuilder(context);
    }

    private void initInjector(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in around super.onCreate so the registration lands on this
        // instance's notifier, then the previous one is restored. Inflating afterwards triggers
        // onViewChanged, so the views are bound after the base onCreate has run.
        OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initInjector(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewInjector);
        setContentView(R.layout.activity_smcz1);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires onViewChanged, so every layout change rebinds the views and reruns initUi,
        // including the camera setup.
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
        // All views must be bound before initUi, because initScanner touches layout_qr_scan_decode
        // at once and onResume later uses scanSurfaceView.
        layout_qr_scan_decode = ((RelativeLayout) hasViews.internalFindViewById(R.id.layout_qr_scan_decode));
        step1btn = ((TextView) hasViews.internalFindViewById(R.id.step1btn));
        step2btn = ((TextView) hasViews.internalFindViewById(R.id.step2btn));
        step3btn = ((TextView) hasViews.internalFindViewById(R.id.step3btn));
        scanSurfaceView = ((SurfaceView) hasViews.internalFindViewById(R.id.scanSurfaceView));
        // Runs inside onCreate, before the first onResume, which relies on the camera manager and
        // timer that initUi sets up.
        initUi();
    }

    public static class ScanIntentBuilder
            extends ActivityIntentBuilder<ScanQrCodeActivity_.ScanIntentBuilder> {

        /**
         * Both stay null because nothing in this class assigns them, so startForResult here always
         * uses the context.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;


        public ScanIntentBuilder(Context context) {
            super(context, ScanQrCodeActivity_.class);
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
