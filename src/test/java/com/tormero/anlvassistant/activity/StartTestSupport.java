package com.tormero.anlvassistant.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.c.AlApi;
import com.tormero.anlvassistant.host.server.AlServer;
import com.tormero.anlvassistant.service.ApiClient;
import com.tormero.anlvassistant.util.AppState;

import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.util.function.BooleanSupplier;

/** Shared steps of the start and account tests: a fresh server and app state, waiting, logging in. */
final class StartTestSupport {

    private StartTestSupport() {
    }

    /** A fresh server stand-in; as in a new process: the default server choice, nobody logged in. */
    static void reset() {
        AlServer.stop();
        AlServer.start();
        ApiClient.reinitialize();
        AlApplication.component = ApiClient.getService(AlApi.class);
        AlApplication.setCurrentUser(null);
        ApiClient.setSessionId("");
        AppState.ready = false;
    }

    /** What the splash screen leaves behind: the app's configuration loaded (initConfig). */
    static void afterSplash() {
        assertTrue(((AlApplication) RuntimeEnvironment.getApplication()).initConfig());
    }

    /** Idles the main looper until the condition holds (requests run on RxJava's io thread). */
    static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            sleep(20);
        }
    }

    /**
     * Runs what ends the process with System.exit and returns the SecurityException that stopped the
     * exit (a test can't let the JVM end); fails when nothing tried to exit.
     */
    static SecurityException exitOf(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            return e;
        } finally {
            System.setSecurityManager(previous);
        }
        throw new AssertionError("nothing tried to end the process");
    }

    /** A user's pause between two taps: the screens drop taps less than 300 ms apart (real time). */
    static void pause() {
        sleep(350);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Types phone and password into the login screen, taps log in and waits for the screen to close. */
    static void logIn(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.phoneText)).setText(phone);
        ((EditText) login.findViewById(R.id.verCodeText)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        waitUntil("login", login::isFinishing);
    }
}
