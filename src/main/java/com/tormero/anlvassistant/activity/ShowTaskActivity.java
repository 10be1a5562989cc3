/*
 * Lists pending tasks from RealmHelper in a vertical RecyclerView with dividers. loadTasks runs
 * after view binding and sets the title. If the app config is missing it stops before touching the
 * list. Otherwise it shows the current tasks and registers with EventBus, so a later posted
 * List<Task> replaces the adapter on the main thread.
 */
package com.tormero.anlvassistant.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.activity.base.TitleActivity;
import com.tormero.anlvassistant.adapter.UploadTaskAdapter;
import com.tormero.anlvassistant.entity.Task;
import com.tormero.anlvassistant.util.RealmHelper;
import com.tormero.anlvassistant.widget.DividerLinearItemDecoration;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShowTaskActivity extends TitleActivity {

    private UploadTaskAdapter adapter;
    RecyclerView taskRecyclerView;

    private void initViews() {
        setStatusBarStyle(R.color.colorTitleBar1);
        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.GONE);
        titleText.setText("发送列表");
    }

    void loadTasks() {
        initViews();
        // With missing config the list gets no layout manager or adapter, and the activity never
        // subscribes to the bus.
        if (AlApplication.isConfigMissing()) return;

        taskRecyclerView.setLayoutManager(new LinearLayoutManager(mThis));
        taskRecyclerView.addItemDecoration(
                new DividerLinearItemDecoration(
                        mThis,
                        LinearLayoutManager.VERTICAL,
                        (int) getResources().getDimension(R.dimen.divider_spacing)
                )
        );

        // The same method serves both the initial load and later bus events.
        onTasksLoaded(RealmHelper.getPendingTasks());

        EventBus.getDefault().register(mThis);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTasksLoaded(List<Task> tasks) {
        // Each call builds a new adapter instead of updating the existing one.
        adapter = new UploadTaskAdapter(this, tasks);
        taskRecyclerView.setAdapter(adapter);
    }
}
