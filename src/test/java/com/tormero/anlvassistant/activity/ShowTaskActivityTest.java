/*
 * Checks the send list screen: tasks saved to Realm for the logged-in user are listed with their
 * type, status and creation time, and the list is redrawn when a new pending-task list is posted
 * on the EventBus. The task helper saves each task before the screen opens, so the first load
 * already finds them. The test then changes statuses in Realm and posts
 * RealmHelper.getPendingTasks(). It waits for the list to shrink to the one task still pending.
 */
package com.tormero.anlvassistant.activity;

import static com.tormero.anlvassistant.activity.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.entity.Task;
import com.tormero.anlvassistant.util.AppState;
import com.tormero.anlvassistant.util.RealmHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ShowTaskActivityTest {

    @Before
    public void setUp() {
        TestSupport.startLoggedIn();
    }

    /**
     * Creates and saves a task for the current user and the current server choice. It must run
     * after startLoggedIn, since getCurrentUser() is dereferenced. The returned object is kept so
     * its status can be changed and saved again.
     */
    private static Task task(String id, int ocrType, int status, long createTime) {
        Task task = new Task();
        task.setId(id);
        task.setUserId(AlApplication.getCurrentUser().getId());
        task.setServer(AppState.serverIndex);
        task.setOcrType(ocrType);
        task.setStatus(status);
        task.setCreateTime(createTime);
        RealmHelper.saveTask(task);
        return task;
    }

    @Test
    public void sendListShowsPendingTasksAndFollowsTheEventBus() {
        long time = 1700000000000L;
        Task idcard = task("t1", 2, 17, time);
        // t2 is created a minute after t1 but is listed first, because its status of 1 sorts ahead
        // of t1's 17 in the assertions below.
        task("t2", 13, 1, time + 60000);

        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.tormero.anlvassistant.activity.ShowTaskActivity_");
        // Resolving the intent by its class name shows that the screen is declared in the
        // manifest, not only that the class exists.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        ShowTaskActivity_ screen = Robolectric.buildActivity(ShowTaskActivity_.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.taskRecyclerView);
        // This waits for both rows to be laid out as children, not just handed to the adapter,
        // because the assertions read the row views.
        TestSupport.waitUntil("the tasks listed", () -> list.getChildCount() == 2);
        assertEquals("发送列表", ((TextView) screen.findViewById(R.id.title_text_actionbar)).getText().toString());

        View first = list.getChildAt(0); // by status: waiting for OCR before waiting to be sent
        assertEquals("护照", text(first, R.id.task_type));
        assertEquals("等待OCR识别", text(first, R.id.task_status));
        // Formatting with the default time zone, as the screen does, keeps the expected text
        // correct on any machine.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time + 60000)), text(first, R.id.task_create_time));
        View second = list.getChildAt(1);
        assertEquals("居民身份证", text(second, R.id.task_type));
        assertEquals("等待发送", text(second, R.id.task_status));

        // the upload goes on: the passport task is being sent, the ID card task is done
        idcard.setStatus(19);
        RealmHelper.saveTask(idcard);
        // The list is read after the ID card task was saved as 19, so its first entry is the
        // passport task, as the final assertions require.
        Task passport = RealmHelper.getPendingTasks().get(0);
        passport.setStatus(18);
        RealmHelper.saveTask(passport);
        // The screen takes the posted list as its new data; nothing else tells it that Realm
        // changed.
        EventBus.getDefault().post(RealmHelper.getPendingTasks());
        // The adapter count and the child count both have to reach 1, so the check fails if the
        // data has changed but the layout is stale.
        TestSupport.waitUntil("the list following the event", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("护照", text(list.getChildAt(0), R.id.task_type));
        assertEquals("发送中", text(list.getChildAt(0), R.id.task_status));
    }
}
