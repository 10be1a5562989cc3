/*
 * Extends TypeSelectActivity with view wiring for the activity_type_select layout, and supplies an
 * intent builder for starting the screen. Once setContentView runs at the end of onCreate,
 * onViewChanged binds the list and hint fields. It then attaches selectLocalPhoto to the
 * selectLocalPhoto view and calls initViews, which depends on those fields being set.
 */
package com.tormero.anlvassistant.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormero.anlvassistant.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TypeSelectActivity_ extends TypeSelectActivity implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // This activity's notifier is installed while init_ and super.onCreate run, so the
        // registration in init_ targets it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the base onCreate makes onViewChanged, and with it initViews,
        // run on a fully created activity.
        setContentView(R.layout.activity_type_select);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Every overload notifies, so a later setContentView repeats onViewChanged and initViews,
        // which builds a new adapter and adds another item decoration.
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

    public static TypeSelectIntentBuilder createBuilder(Context context)
    {
        return new TypeSelectIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        typeSelectRecyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.typeSelectRecyclerView);
        typeSelectHintText = (TextView) hasViews.internalFindViewById(R.id.typeSelectHintText);
        {
            View view = hasViews.internalFindViewById(R.id.selectLocalPhoto);
            // The click handler is attached only if the current layout contains this view.
            if (view != null)
            {
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        TypeSelectActivity_.this.selectLocalPhoto();
                    }
                });
            }
        }
        // Called after the fields are assigned, because initViews reads typeSelectHintText and
        // typeSelectRecyclerView.
        initViews();
    }

    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        return findViewById(id);
    }

    public static class TypeSelectIntentBuilder extends ActivityIntentBuilder<TypeSelectIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public TypeSelectIntentBuilder(Context context)
        {
            super(context, TypeSelectActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode)
        {
            // Prefers a support fragment, then a framework fragment, then an Activity context.
            // Only these routes return a result; any other context starts the intent without
            // requestCode.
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
