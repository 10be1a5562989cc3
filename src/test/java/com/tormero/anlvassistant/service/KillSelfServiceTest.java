/*
 * Checks the restart path for a process that comes back onto its screens without its config.
 * Resuming such a screen makes the app finish its screens and start KillSelfService with the
 * package name. After a delay the service launches the splash screen and stops itself.
 * forgetConfig clears the static label map so the process looks freshly restored, and the splash
 * and crash screens are expected not to trigger this.
 */
package com.tormero.anlvassistant.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.activity.AboutActivity_;
import com.tormero.anlvassistant.activity.ErrorActivity;
import com.tormero.anlvassistant.activity.FeedbackActivity_;
import com.tormero.anlvassistant.activity.SplashActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;

/** Job 11: the restart when the app needs one (a screen resumed in a process that skipped the splash). */
@RunWith(RobolectricTestRunner.class)
public class KillSelfServiceTest {

    @Test
    public void theExitBroadcastFinishesTheScreensAndTheLauncherStartsAfterTheDelay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clears the config before any screen is built, so the resume below sees the
        // restored-process state.
        forgetConfig();

        // two screens (not MainActivity: its receiver ends the process with System.exit)
        ActivityController<FeedbackActivity_> below = Robolectric.buildActivity(FeedbackActivity_.class).create().start();
        // Both screens are created and started, but only the top one is resumed, and that resume
        // is what sets off the restart.
        ActivityController<AboutActivity_> top = Robolectric.buildActivity(AboutActivity_.class).create().start();
        top.resume();
        // Idling the main looper delivers the queued broadcast, so both finish calls have run
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(below.get().isFinishing());
        assertTrue(top.get().isFinishing());

        // The restart request is the service intent, which carries the package name under
        // "PackageName".
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(KillSelfService.class.getName(), started.getComponent().getClassName());
        assertEquals(app.getPackageName(), started.getStringExtra("PackageName"));
        // startCommand passes flags 0 and start id 1, as if the system delivered the intent above.
        ServiceController<KillSelfService> service = Robolectric.buildService(KillSelfService.class, started)
                .create().startCommand(0, 1);

        // Idling 299 ms then 1 ms pins the launch to exactly 300 ms after the command: nothing
        // starts earlier.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity_.class.getName(), launcher.getComponent().getClassName());
        // The service stops itself once the launcher is started.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void theSplashAndTheCrashScreensDoNotRestart() throws Exception {
        forgetConfig();
        // setup runs create, start and resume, the same step that triggered the restart in the
        // test above.
        Robolectric.buildActivity(SplashActivity_.class).setup();
        Robolectric.buildActivity(ErrorActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // A null result means neither screen asked for KillSelfService.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aRestartBySystemWithoutAnIntentStopsTheService() {
        KillSelfService service = Robolectric.buildService(KillSelfService.class).create().get();
        // A null intent is what a system restart of the service delivers. START_NOT_STICKY keeps
        // the system from recreating it again, and the service stops itself at once.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 2));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** A new process restored onto its screens without the splash screen: no config loaded. */
    private static void forgetConfig() throws ReflectiveOperationException {
        // labelMap is private and static, so it is reached through reflection and set with a null
        // target object.
        Field labelMap = AlApplication.class.getDeclaredField("labelMap");
        labelMap.setAccessible(true);
        labelMap.set(null, null);
    }
}
