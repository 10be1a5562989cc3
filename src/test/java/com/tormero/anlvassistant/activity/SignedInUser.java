package com.tormero.anlvassistant.activity;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.host.server.AlServer;
import com.tormero.anlvassistant.service.ApiClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Shared setup of the account-job tests: the app set up as the splash leaves it, and a login. */
final class SignedInUser {

    static final String PHONE = "13800000001";
    static final String PASSWORD = "Passw0rd1";

    private SignedInUser() {
    }

    /** Server up, the app's config loaded (splash's initConfig), nobody logged in. */
    static void appReady() {
        AlServer.start();
        AlApplication.setCurrentUser(null);
        ApiClient.setSessionId("");
        assertTrue(((AlApplication) RuntimeEnvironment.getApplication()).initConfig());
    }

    /** appReady, then logs in with phone and password on the login screen. */
    static void logIn() {
        appReady();
        ActivityController<LoginActivity_> controller = Robolectric.buildActivity(LoginActivity_.class).setup();
        LoginActivity_ login = controller.get();
        ((EditText) login.findViewById(R.id.phoneText)).setText(PHONE);
        ((EditText) login.findViewById(R.id.verCodeText)).setText(PASSWORD);
        login.findViewById(R.id.loginBtn).performClick();
        await("login", () -> AlApplication.getCurrentUser() != null && login.isFinishing());
        controller.pause().stop().destroy();
    }

    /** Idles the main looper until the condition holds (answers come from RxJava's io threads). */
    static void await(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
