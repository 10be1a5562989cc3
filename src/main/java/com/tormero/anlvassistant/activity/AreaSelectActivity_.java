package com.tormero.anlvassistant.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormero.anlvassistant.R;

import org.a.a.b.a_2;
import org.a.a.b.b_2;
import org.a.a.b.c;

/**
 * Binding subclass that wires the cancel and back clicks, then builds the list.
 */
public final class AreaSelectActivity_ extends AreaSelectActivity
        implements a_2, b_2
{

    private final c onViewChangedNotifier_ = new c();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier for the duration of the super onCreate, then restores
        // the previous one.
        c previousNotifier = c.a(onViewChangedNotifier_);
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        c.a(previousNotifier);
        // Sets the layout only after super.onCreate. The overridden setContentView then fires
        // onViewChanged.
        setContentView(com.tormero.anlvassistant.R.layout.activity_area_select);
    }

    private void injectExtras_(Bundle savedInstanceState) {
        c.a((b_2) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.a((a_2) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.a((a_2) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.a((a_2) this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(a_2 hasViews) {
        keySearchEdit = ((EditText) hasViews.internalFindViewById(R.id.keySearchEdit));
        cancelBtn = ((TextView) hasViews.internalFindViewById(R.id.cancelBtn));
        backBtn = ((ImageView) hasViews.internalFindViewById(R.id.backBtn));
        areaRecycleView = ((RecyclerView) hasViews.internalFindViewById(R.id.areaRecycleView));
        // The null checks let layouts that lack these buttons still bind.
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
        // Must run last, because initAreaList dereferences areaRecycleView and keySearchEdit.
        initAreaList();
    }

}
