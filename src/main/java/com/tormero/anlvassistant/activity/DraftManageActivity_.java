/*
 * Subclasses DraftManageActivity to bind its four view fields and call initViews once the layout
 * is set, and provides a builder to start it. onCreate installs viewHelper as the current notifier
 * while injectState registers this activity, restores the previous notifier after super.onCreate,
 * and then sets activity_draft_manage. Each setContentView overload notifies viewHelper, which
 * calls onViewChanged.
 */
package com.tormero.anlvassistant.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.widget.ItemRemoveRecyclerView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DraftManageActivity_ extends DraftManageActivity
    implements HasViews, OnViewChangedListener
{

    public static DraftManageActivityBuilder intentBuilder(Context context)
    {
        return new DraftManageActivityBuilder(context);
    }

    private void injectState(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int i)
    {
        return findViewById(i);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewHelper);
        injectState(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, so initViews runs inside onCreate, after
        // super.onCreate has finished.
        setContentView(R.layout.activity_draft_manage);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // An id missing from the layout leaves its field null, and a view of another class throws
        // ClassCastException here.
        swipeRefreshLayout = (SwipeRefreshLayout)hasViews.internalFindViewById(R.id.refreshLayout);
        recyclerView = (ItemRemoveRecyclerView)hasViews.internalFindViewById(R.id.removeRecyclerView);
        emptyTipText = (TextView)hasViews.internalFindViewById(R.id.emptyTipText);
        searchEdit = (EditText)hasViews.internalFindViewById(R.id.searchEdit);
        // initViews is called only after all four fields are assigned, because it uses
        // recyclerView, swipeRefreshLayout and searchEdit right away.
        initViews();
    }

    @Override
    public void setContentView(int i)
    {
        super.setContentView(i);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        viewHelper.notifyViewChanged(this);
    }

    /**
     * Created with the instance, so it already exists when onCreate installs it as the current
     * notifier.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    public static class DraftManageActivityBuilder extends ActivityIntentBuilder<DraftManageActivityBuilder>
    {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public DraftManageActivityBuilder(Context context)
        {
            super(context, DraftManageActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode)
        {
            // Starts from the attached fragment if any, otherwise from the context
            if (supportFragment != null)
            {
                // This branch passes no options, unlike the other three.
                supportFragment.startActivityForResult(intent, requestCode);
            }
            else if (fragment != null)
            {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            }
            else if (context instanceof Activity)
            {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            }
            else
            {
                // Without an Activity context the activity is started with plain startActivity, so
                // no result can come back.
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }

}
