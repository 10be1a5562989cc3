/*
 * Subclass of PicSubmitActivity that inflates activity_pic_upload and binds its views through
 * AndroidAnnotations' view-change notification. onCreate registers this instance on its own
 * notifier during super.onCreate, puts the previous notifier back, then sets the layout. Each
 * setContentView overload fires onViewChanged, which assigns the view fields, attaches preview and
 * selection handlers, and finally calls loadData. The nested builder is how PicSelectActivity
 * opens this screen with the pics and local extras and request code 8.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormero.anlvassistant.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PicSubmitActivity_ extends PicSubmitActivity
        implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static PicSubmitIntentBuilder intentBuilder(Context context) {
        return new PicSubmitIntentBuilder(context);
    }

    /**
     * init_ must run while onViewChangedNotifier_ is the current notifier so that setContentView
     * below reaches onViewChanged.
     */
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_pic_upload);
    }

    /**
     * Assigns fields of PicSubmitActivity by id. The add/delete control is kept only as a local,
     * because nothing but its click handler is needed.
     */
    public void onViewChanged(HasViews hasViews) {
        step1Button = (TextView) hasViews.internalFindViewById(R.id.step1btn);
        step2Button = (TextView) hasViews.internalFindViewById(R.id.step2btn);
        step3Button = (TextView) hasViews.internalFindViewById(R.id.step3btn);
        headPicImage = (ImageView) hasViews.internalFindViewById(R.id.headPhoto);
        headPicTipText = (TextView) hasViews.internalFindViewById(R.id.headPhotoText);
        certificatePicImage = (ImageView) hasViews.internalFindViewById(R.id.fullPhoto);
        resultContainer = (LinearLayout) hasViews.internalFindViewById(R.id.resultListView);
        otherPicAddButton = (ImageView) hasViews.internalFindViewById(R.id.addDeleteOtherPhoto);
        otherPicImage = (ImageView) hasViews.internalFindViewById(R.id.otherPhoto);
        hintText = (TextView) hasViews.internalFindViewById(R.id.certificateInfoText);
        View addDeleteOtherLay = hasViews.internalFindViewById(R.id.addDeleteOtherPhotoBtn);
        // A view missing from the layout comes back null and simply gets no handler.
        if (headPicImage != null) {
            headPicImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    headPicView();
                }
            });
        }
        if (certificatePicImage != null) {
            certificatePicImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    certificatePicView();
                }
            });
        }
        if (addDeleteOtherLay != null) {
            addDeleteOtherLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    otherPicAddButton();
                }
            });
        }
        if (otherPicImage != null) {
            otherPicImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    otherPicImage();
                }
            });
        }
        // loadData runs last, after every field and listener exists. It runs again on any later
        // setContentView.
        loadData();
    }

    @Override
    public void setContentView(int layoutResID) {
        // super first, so the new views exist before onViewChanged looks them up.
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

    public static class PicSubmitIntentBuilder
            extends ActivityIntentBuilder<PicSubmitIntentBuilder> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment supportFragment_;

        public PicSubmitIntentBuilder(Context context) {
            super(context, PicSubmitActivity_.class);
        }

        /**
         * Order of choice: support fragment, then framework fragment, then the context. An
         * Activity context receives requestCode back, which is how PicSelectActivity learns of a
         * successful submit. Any other context launches with no result.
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
