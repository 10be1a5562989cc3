/*
 * Shows one row per upload Task: its OCR type name and status text, both looked up through
 * AppState, and its formatted creation time.
 */
package com.tormero.anlvassistant.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.entity.Task;
import com.tormero.anlvassistant.util.AppState;
import com.tormero.anlvassistant.util.DateUtils;

import java.util.Date;
import java.util.List;

public class UploadTaskAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Task> tasks;

    public UploadTaskAdapter(Context context, List<Task> tasks) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.tasks = tasks;
    }

    @Override
    public int getItemCount() {
        // tasks must not be null, since the count is read straight from it.
        return tasks.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This is true for every holder here, since onCreateViewHolder builds only this holder
        // type.
        if (holder instanceof UploadTaskViewHolder) {
            UploadTaskViewHolder taskViewHolder = (UploadTaskViewHolder) holder;
            taskViewHolder.typeText.setText(AppState.getCertificateTypeName(tasks.get(position).getOcrType()));
            // getCreateTime is passed to Date as milliseconds since the epoch and shown as
            // year-month-day, then 24-hour time with seconds.
            taskViewHolder.createTimeText.setText(DateUtils.formatDate(new Date(tasks.get(position).getCreateTime()), "yyyy-MM-dd HH:mm:ss"));
            taskViewHolder.statusText.setText(AppState.getTaskStatusText(tasks.get(position).getStatus()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UploadTaskViewHolder(inflater.inflate(R.layout.item_upload_task, parent, false));
    }

    /**
     * Looks up the three text views once per inflated row so each bind only sets text.
     */
    public class UploadTaskViewHolder extends RecyclerView.ViewHolder {
        TextView typeText;
        TextView createTimeText;
        TextView statusText;
        public UploadTaskViewHolder(View itemView) {
            super(itemView);
            this.typeText = itemView.findViewById(R.id.task_type);
            this.statusText = itemView.findViewById(R.id.task_status);
            this.createTimeText = itemView.findViewById(R.id.task_create_time);
        }
    }
}
