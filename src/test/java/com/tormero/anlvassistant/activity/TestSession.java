package com.tormero.anlvassistant.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.host.server.AlServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Shared setup of the hotel screen tests: a fresh server, the app's config and a login through LoginActivity. */
final class TestSession {

    private TestSession() {
    }

    /** Fresh server state, the app's config loaded as the splash screen does, nobody logged in. */
    static void start() {
        AlServer.stop();
        AlServer.start();
        AlApplication.setCurrentUser(null);
        assertTrue(((AlApplication) RuntimeEnvironment.getApplication()).initConfig());
    }

    /** Logs in with phone and password on the login screen and waits for the server's answer. */
    static void login(String phone, String password) {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        login.phoneText.setText(phone);
        login.inputText.setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(() -> AlApplication.getCurrentUser() != null);
        assertNotNull(AlApplication.getCurrentUser());
    }

    /** Runs the main looper until the condition holds (requests run on RxJava's io thread), up to 15 s. */
    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > deadline) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
