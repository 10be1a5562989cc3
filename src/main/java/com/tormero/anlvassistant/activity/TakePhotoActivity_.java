/*
 * Extends TakePhotoActivity with AndroidAnnotations view wiring for the activity_wzhy2 layout, and
 * supplies an intent builder for starting the screen. onCreate runs the base class with this
 * activity's own notifier installed, then sets the layout. Each setContentView overload fires that
 * notifier, which calls onViewChanged. onViewChanged looks up the views, attaches the shutter and
 * switch-camera click handlers and finally calls setupByActivityType. Callers start the screen
 * through createBuilder, whose startForResult picks a launcher that can deliver a result.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.view.ViewfinderView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TakePhotoActivity_ extends TakePhotoActivity implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Listener registration in init_ goes to whichever notifier is current, so this activity's
        // notifier is swapped in for init_ and super.onCreate. The previous notifier is put back
        // afterwards so other screens keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate, so the onViewChanged callback that
        // setContentView fires runs once the base class has been created.
        setContentView(R.layout.activity_wzhy2);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Each overload notifies listeners, so replacing the content view again re-runs
        // onViewChanged, which rebinds every field and calls setupByActivityType again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void init_(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public static TakePhotoIntentBuilder createBuilder(Context context)
    {
        return new TakePhotoIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        previewSurface = (SurfaceView) hasViews.internalFindViewById(R.id.surfaceView);
        step1Button = (TextView) hasViews.internalFindViewById(R.id.step1btn);
        step2Button = (TextView) hasViews.internalFindViewById(R.id.step2btn);
        step3Button = (TextView) hasViews.internalFindViewById(R.id.step3btn);
        viewfinder = (ViewfinderView) hasViews.internalFindViewById(R.id.viewfinder);
        serialText = (TextView) hasViews.internalFindViewById(R.id.takePhotoHintText);
        shutterButton = (ImageView) hasViews.internalFindViewById(R.id.takePhotoBtn);
        switchCameraButton = (ImageView) hasViews.internalFindViewById(R.id.switchCameraBtn);
        lastImageLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.lastImageLayout);
        lastImageView = (ImageView) hasViews.internalFindViewById(R.id.lastImage);
        infoLayout = (LinearLayout) hasViews.internalFindViewById(R.id.certificateTypeLayout);
        typeText = (TextView) hasViews.internalFindViewById(R.id.tipTextView);
        {
            // Handlers are attached only to views found in the current layout; a missing id leaves
            // the field null and that view gets no click handler.
            if (shutterButton != null)
            {
                shutterButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        TakePhotoActivity_.this.takePicture();
                    }
                });
            }
            if (switchCameraButton != null)
            {
                switchCameraButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        TakePhotoActivity_.this.switchCamera();
                    }
                });
            }
        }
        // Runs after every field above is assigned, so it sees the views of the current layout.
        setupByActivityType();
    }

    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        return findViewById(id);
    }

    public static class TakePhotoIntentBuilder extends ActivityIntentBuilder<TakePhotoIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public TakePhotoIntentBuilder(Context context)
        {
            super(context, TakePhotoActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode)
        {
            // The launch route is chosen in this order: support fragment, framework fragment, then
            // an Activity context through ActivityCompat. Only these three deliver the result to
            // onActivityResult. With any other context the intent is started plainly, requestCode
            // is dropped and no result comes back.
            if (supportFragment != null)
            {
                supportFragment.startActivityForResult(intent, requestCode);
            }
            else if (fragment != null)
            {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            }
            else if (context instanceof Activity)
            {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            }
            else
            {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }

}
