/*
 * Binds the hotel management screen to its layout and offers a builder that starts it for a
 * result. onCreate installs this instance's notifier, registers the listener, runs super.onCreate,
 * restores the previous notifier and then sets the layout. The resulting onViewChanged finds the
 * recycler and tip text, wires the add button to openAddHotel and calls initViews, which starts
 * the first load. initViews reads both views, so it must stay after the lookups.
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

public final class HotelManageActivity_
    extends HotelManageActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // injectState registers with whichever notifier is current, so the swap has to come before
        // it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectState(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The previous notifier is restored before the layout is set; the listener is already held
        // by this instance's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_hotel_manage);
    }

    private void injectState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every way of setting the content view reports the change, so views are rebound whichever
        // overload is used.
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
        recyclerView = hasViews.internalFindViewById(R.id.removeRecyclerView);
        tipText = hasViews.internalFindViewById(R.id.removeTipText);
        {
            View view = hasViews.internalFindViewById(R.id.addHotelBtn);
            // If the layout has no add button, the screen still works but cannot open the add
            // screen.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HotelManageActivity_.this.openAddHotel();
                    }

                }
                );
            }
        }
        initViews();
    }

    @Override
    public<T extends View > T internalFindViewById(int id) {
        // Returns null for an absent id; a view of the wrong type fails at the line that assigns
        // it.
        return (T) findViewById(id) ;
    }

    public static HotelManageActivity_.ManageActivityBuilder builder(Context context) {
        return new ManageActivityBuilder(context);
    }

    public static class ManageActivityBuilder
        extends ActivityIntentBuilder<ManageActivityBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public ManageActivityBuilder(Context context) {
            super(context, HotelManageActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starting from a support fragment passes no launch options, unlike the other two
            // result paths.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // Non-Activity contexts get a plain start; no result comes back, so the
                        // caller's onActivityResult is never reached.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
