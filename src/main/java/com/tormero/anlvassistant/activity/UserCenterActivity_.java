/*
 * Extends UserCenterActivity with view wiring for the activity_user_center layout, and supplies an
 * intent builder for starting the screen. onCreate lets the base class run with this activity's
 * own notifier installed, then sets the layout. The setContentView overloads notify that notifier.
 * onViewChanged then binds the phone text, attaches the feedback, about and logout buttons and
 * finally calls loadUser.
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

public final class UserCenterActivity_ extends UserCenterActivity implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Registration in init_ goes to whichever notifier is current, so this one is swapped in
        // for init_ and super.onCreate and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last triggers onViewChanged after the base onCreate has finished.
        setContentView(R.layout.activity_user_center);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Each overload notifies, so a later content view change rebinds the views and calls
        // loadUser again, which sends another user info request.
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

    public static UserCenterIntentBuilder createBuilder(Context context)
    {
        return new UserCenterIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        userPhoneText = (TextView) hasViews.internalFindViewById(R.id.userPhoneText);
        {
            View view = hasViews.internalFindViewById(R.id.feedbackBtn);
            // A button is wired only when its id exists in the current layout. Each handler
            // forwards to the matching method in the base class, where the double-click guard
            // applies.
            if (view != null)
            {
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        UserCenterActivity_.this.openFeedback();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.aboutBtn);
            if (view != null)
            {
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        UserCenterActivity_.this.openAbout();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.logoutBtn);
            if (view != null)
            {
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        UserCenterActivity_.this.confirmLogout();
                    }
                });
            }
        }
        // Runs after userPhoneText is assigned, since a successful request calls refresh, which
        // writes to it.
        loadUser();
    }

    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        return findViewById(id);
    }

    public static class UserCenterIntentBuilder extends ActivityIntentBuilder<UserCenterIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public UserCenterIntentBuilder(Context context)
        {
            super(context, UserCenterActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode)
        {
            // The launcher is picked in this order: support fragment, framework fragment, Activity
            // context. A non-Activity context falls back to startActivity, which ignores
            // requestCode and delivers no result.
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
