/*
 * Checks which saved tasks RealmHelper.getPendingTasks returns. The test saves tasks that differ
 * in user, server and status, then reads them back three times: with nobody logged in, as user
 * u1001, and after one task is saved again.
 */
package com.tormero.anlvassistant.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.entity.Task;
import com.tormero.anlvassistant.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RealmHelperPendingTasksTest {

    private static void save(String id, String userId, int server, int status) {
        Task task = new Task();
        task.setId(id);
        task.setUserId(userId);
        task.setServer(server);
        task.setStatus(status);
        RealmHelper.saveTask(task);
    }

    private static List<String> pendingIds() {
        List<String> ids = new ArrayList<>();
        for (Task task : RealmHelper.getPendingTasks()) ids.add(task.getId());
        return ids;
    }

    @Test
    public void pendingTasksAreTheCurrentUsersOnTheCurrentServerNotYetSentOrFailed() {
        // Every task goes to the currently selected server index except other-server, which uses
        // the next index, so only its server field differs from wait-send.
        int server = AppState.serverIndex;
        save("wait-send", "u1001", server, 17);
        save("ocr", "u1001", server, 1);
        save("sending", "u1001", server, 18);
        save("sent", "u1001", server, 19);
        save("failed", "u1001", server, 20);
        save("other-user", "u1002", server, 17);
        save("other-server", "u1001", server + 1, 17);

        AlApplication.setCurrentUser(null);
        assertTrue(RealmHelper.getPendingTasks().isEmpty()); // nobody logged in

        User user = new User();
        user.setId("u1001");
        AlApplication.setCurrentUser(user);
        // Order follows the status numbers (ocr 1, wait-send 17, sending 18); statuses 19 and 20,
        // user u1002 and the other server are left out.
        assertEquals(Arrays.asList("ocr", "wait-send", "sending"), pendingIds()); // by status

        // Same id as before with status 19: the test expects the save to replace the stored ocr
        // task rather than add a second one.
        save("ocr", "u1001", server, 19); // saving again replaces the task
        assertEquals(Arrays.asList("wait-send", "sending"), pendingIds());
        // Leaves later tests starting logged out rather than as u1001.
        AlApplication.setCurrentUser(null);
    }
}
