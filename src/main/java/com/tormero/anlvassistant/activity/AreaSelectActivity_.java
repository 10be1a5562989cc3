/*
 * Binds the area picker's views and starts its setup. onCreate registers this activity as a
 * listener on its own notifier, then sets the layout. Each setContentView overload fires
 * onViewChanged, which looks up the search box, the cancel and back buttons and the list, wires
 * the two buttons, and only then calls initAreaList, which depends on those views.
 */
package com.tormero.anlvassistant.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormero.anlvassistant.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AreaSelectActivity_ extends AreaSelectActivity
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration must happen while this instance's notifier is current; the previous one is
        // restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(com.tormero.anlvassistant.R.layout.activity_area_select);
    }

    private void injectExtras_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's target type must match the view actually found under that
        // id.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        keySearchEdit = ((EditText) hasViews.internalFindViewById(R.id.keySearchEdit));
        cancelBtn = ((TextView) hasViews.internalFindViewById(R.id.cancelBtn));
        backBtn = ((ImageView) hasViews.internalFindViewById(R.id.backBtn));
        areaRecycleView = ((RecyclerView) hasViews.internalFindViewById(R.id.areaRecycleView));
        // Buttons missing from the layout are skipped instead of wired. Cancel ends with RESULT_OK
        // and no data; back ends without setting a result.
        if (cancelBtn!= null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AreaSelectActivity_.this.confirmAndFinish();
                }
            });
        }
        if (backBtn!= null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AreaSelectActivity_.this.goBack();
                }
            });
        }
        initAreaList();
    }

}
