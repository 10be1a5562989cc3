/*
 * This subclass of ShowTaskActivity is the one that gets launched. It inflates
 * activity_upload_task, binds taskRecyclerView and then calls loadTasks. Its setContentView
 * overloads notify the per-instance injector, which is what triggers that binding after each
 * inflation.
 */
package com.tormero.anlvassistant.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.tormero.anlvassistant.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShowTaskActivity_
        extends ShowTaskActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; this activity registers itself on it so layout changes reach
     * onViewChanged.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around super.onCreate so the registration attaches to
        // this instance. The layout is inflated after the previous notifier is restored.
        OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initInjector(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewInjector);
        setContentView(R.layout.activity_upload_task);
    }

    private void initInjector(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires onViewChanged, so each later setContentView call would rerun loadTasks and
        // register with the bus again.
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // loadTasks dereferences taskRecyclerView, so binding must come first.
        taskRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.taskRecyclerView));
        loadTasks();
    }

}
