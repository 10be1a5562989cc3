/*
 * Subclass of MainActivity that connects its layout to it through AndroidAnnotations' view-change
 * notification. onCreate puts this instance's own notifier in place while the superclass runs, so
 * the listener registered in init_ lands on it, and then inflates activity_main. Every
 * setContentView overload fires that notifier, which calls onViewChanged to bind the hint text,
 * attach click handlers and call initData. The nested builder makes an Intent aimed at this class
 * and picks who launches it.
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

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_ extends MainActivity
        implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static MainActivityIntentBuilder intentBuilder(Context context) {
        return new MainActivityIntentBuilder(context);
    }

    /**
     * Order matters here: init_ must run while onViewChangedNotifier_ is the current notifier so
     * that the registration goes to it. The previous notifier is restored before setContentView,
     * so the layout is inflated only after super.onCreate has finished and the listener is in
     * place.
     */
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_main);
    }

    /**
     * Each view is looked up by id and wired by id: draftLayout calls onDraftClick, scanQrLayout
     * calls onScanClick, noCertificateVerifyLayout calls onNoCertificateVerifyClick, and scanImage calls
     * typeSelect.
     */
    public void onViewChanged(HasViews hasViews) {
        View draftLay = hasViews.internalFindViewById(R.id.draftLayout);
        View scanLay = hasViews.internalFindViewById(R.id.scanQrLayout);
        View noCertificateVerifyLay = hasViews.internalFindViewById(R.id.noCertificateVerifyLayout);
        View typeSelectLay = hasViews.internalFindViewById(R.id.scanImage);
        tipText = (TextView) hasViews.internalFindViewById(R.id.hintTextView);
        // An id missing from the current layout comes back null and gets no listener, so a layout
        // without one of these views still binds the rest.
        if (draftLay != null) {
            draftLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDraftClick();
                }
            });
        }
        if (scanLay != null) {
            scanLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onScanClick();
                }
            });
        }
        if (noCertificateVerifyLay != null) {
            noCertificateVerifyLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNoCertificateVerifyClick();
                }
            });
        }
        if (typeSelectLay != null) {
            typeSelectLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    typeSelect();
                }
            });
        }
        // initData runs only after the views are bound. It runs again on every later
        // setContentView call, because each call ends up back here.
        initData();
    }

    @Override
    public void setContentView(int layoutResID) {
        // super comes first so the new views exist before the notifier asks onViewChanged to find
        // them.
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

    public static class MainActivityIntentBuilder
            extends ActivityIntentBuilder<MainActivityIntentBuilder> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment supportFragment_;

        public MainActivityIntentBuilder(Context context) {
            super(context, MainActivity_.class);
        }

        /**
         * The launcher is chosen in priority order: support fragment, then framework fragment,
         * then the context. With an Activity context, ActivityCompat starts it for a result, so
         * requestCode comes back to that activity's onActivityResult. Any other context can only
         * call startActivity, and no result is delivered.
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
