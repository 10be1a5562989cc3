/*
 * Binds the hotel add screen to its layout and gives callers a builder that launches it for a
 * result. onCreate points the static notifier at this instance's own notifier while the listener
 * is registered and super.onCreate runs, then restores it and sets the layout. Each setContentView
 * overload fires onViewChanged, which looks up the three input fields, wires the submit button to
 * addSubmitBtn and then calls initHints. Because of this order, initHints never runs before the
 * fields are assigned.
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

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HotelAddActivity_
    extends HotelAddActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that carries layout-change events to this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must come before injectState so that the listener registration lands in this
        // instance's notifier; the earlier notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last triggers onViewChanged after super.onCreate has finished.
        setContentView(R.layout.activity_hotel_add);
    }

    private void injectState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        hotelCodeEdit = hasViews.internalFindViewById(R.id.hotelCodeText);
        managerNameEdit = hasViews.internalFindViewById(R.id.managerNameText);
        managerPwdEdit = hasViews.internalFindViewById(R.id.managerPwdText);
        {
            View view = hasViews.internalFindViewById(R.id.addSubmitBtn);
            // If the submit button id is missing, the screen has no submit action but does not
            // fail.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HotelAddActivity_.this.addSubmitBtn();
                    }

                }
                );
            }
        }
        initHints();
    }

    @Override
    public<T extends View > T internalFindViewById(int id) {
        // Unchecked cast: a view of another type shows up as a ClassCastException at the
        // assignment in onViewChanged, and an absent id yields null.
        return (T) findViewById(id) ;
    }

    public static HotelAddActivity_.AddActivityBuilder builder(Context context) {
        return new AddActivityBuilder(context);
    }

    public static class AddActivityBuilder
        extends ActivityIntentBuilder<AddActivityBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public AddActivityBuilder(Context context) {
            super(context, HotelAddActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launch target is picked in this order: support fragment, then platform fragment,
            // then the context if it is an Activity; the result goes back to whichever of these
            // started the activity.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so this falls back to a
                        // plain start and the request code is dropped.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
