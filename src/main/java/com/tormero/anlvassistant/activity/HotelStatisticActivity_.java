/*
 * Binds the hotel statistics screen to its layout and offers a builder that launches it for a
 * result. onCreate registers this instance as a listener on its own notifier, runs super.onCreate,
 * restores the prior notifier and sets the layout, which fires onViewChanged. onViewChanged finds
 * the recycler and the empty-tip text, then calls initViews. The first fetch therefore starts only
 * after both views are bound.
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

public final class HotelStatisticActivity_
    extends HotelStatisticActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current static notifier receives the registration made by injectState, so this
        // instance's notifier must be installed first.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the notifier is restored still reaches onViewChanged, because
        // the listener was registered with onViewChangedNotifier_.
        setContentView(R.layout.activity_hotel_statistic);
    }

    private void injectState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload rebinds views and reruns initViews, which starts another
        // statistics fetch.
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
        recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
        emptyTip = hasViews.internalFindViewById(R.id.emptyTipText);
        initViews();
    }

    @Override
    public<T extends View > T internalFindViewById(int id) {
        // An absent id gives null; a view of a different type fails where it is assigned.
        return (T) findViewById(id) ;
    }

    public static HotelStatisticActivity_.StatisticActivityBuilder builder(Context context) {
        return new StatisticActivityBuilder(context);
    }

    public static class StatisticActivityBuilder
        extends ActivityIntentBuilder<StatisticActivityBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public StatisticActivityBuilder(Context context) {
            super(context, HotelStatisticActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Result-starting precedence: support fragment, then platform fragment, then an
            // Activity context.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context gets a plain start, so no request code comes back
                        // to onActivityResult.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
