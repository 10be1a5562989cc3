/*
 * Checks that an exception left uncaught on a worker thread brings up ErrorActivity, and follows
 * the report from there. The test catches the crash screen's intent, builds the screen from it and
 * reads the text it shows. It then checks that the same text was saved as a .log file in the error
 * folder and uploaded to the server with the logged-in phone. Last, it checks that the restart
 * button closes the screen and opens the splash screen. The logged-in start in setUp has to run
 * before the crash so the report has a session.
 */
package com.tormero.anlvassistant.activity;

import static com.tormero.anlvassistant.activity.TestSupport.PHONE;
import static com.tormero.anlvassistant.activity.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.host.server.AlServer;
import com.tormero.anlvassistant.util.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Job 10: an uncaught exception opens the crash screen (ErrorActivity), which saves and uploads its
 * report. (The class name must not contain ErrorActivity's: the crash handler leaves alone a stack
 * trace that names it.)
 */
@RunWith(RobolectricTestRunner.class)
public class CrashScreenTest {

    @Before
    public void setUp() {
        TestSupport.startLoggedIn();
    }

    @Test
    public void anUncaughtExceptionIsReportedUploadedAndTheAppRestarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The report is written to external storage, so without this grant no .log file would
        // appear.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File errorDir = new File(StoragePaths.ERROR_DIR);
        // The folder has to exist before the crash, because the check below counts the .log files
        // in it.
        errorDir.mkdirs(); // the splash screen makes the app's folders at the first start
        // The server's file list already holds entries, so the upload is detected as growth past
        // this count rather than as a fixed size.
        int filesBefore = AlServer.files().size();

        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom in a worker");
        }, "worker");
        // Java runs the uncaught-exception handler on the dying thread before it ends, so after
        // join the handler has already asked for the crash screen.
        worker.start();
        worker.join();

        Intent crash = shadowOf(app).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), crash.getComponent().getClassName());
        // The screen is built from the captured intent, which carries the crash details it shows.
        ErrorActivity screen = Robolectric.buildActivity(ErrorActivity.class, crash).setup().get();
        String shown = ((TextView) screen.findViewById(R.id.tv_erro_info)).getText().toString();
        assertTrue(shown, shown.contains("java.lang.IllegalStateException: boom in a worker"));
        assertTrue(shown, shown.contains("hotelCode: 1001"));

        // Exactly one .log file is expected, which assumes the error folder held no earlier
        // reports.
        File[] reports = errorDir.listFiles((dir, name) -> name.endsWith(".log"));
        assertEquals(1, reports.length);
        assertEquals(shown, new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8));
        // The upload finishes off the test thread, so this polls until the server holds one more
        // file than before.
        waitUntil("the upload", () -> AlServer.files().size() > filesBefore);
        // The newest entry, at the end of the list, is taken to be the crash report.
        Map<String, Object> stored = AlServer.files().get(AlServer.files().size() - 1);
        assertEquals("file", stored.get("kind"));
        assertEquals(reports[0].getName(), stored.get("fileName"));
        assertEquals(PHONE, stored.get("phone"));
        assertEquals(shown, new String((byte[]) stored.get("data"), StandardCharsets.UTF_8));

        screen.findViewById(R.id.btn_restart).performClick();
        // The restart button must finish the crash screen and then start the splash screen, which
        // the next line checks.
        assertTrue(screen.isFinishing());
        assertEquals(SplashActivity_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
