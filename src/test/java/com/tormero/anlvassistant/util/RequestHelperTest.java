/*
 * Drives BaseActivity.sendRequest against a local AlServer under Robolectric and checks how each
 * outcome reaches the user: the callback's error code, the toast, the wait dialog, the stored user
 * and session, and the login screen started for a result. setUp restarts the server and clears the
 * user and session, so each test starts logged out. loggedInScreen then logs in through the login
 * screen's own request. waitUntil runs queued main-looper work and polls until a callback has set
 * its done flag.
 */
package com.tormero.anlvassistant.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.activity.LoginActivity_;
import com.tormero.anlvassistant.activity.base.BaseActivity;
import com.tormero.anlvassistant.entity.ALException;
import com.tormero.anlvassistant.entity.User;
import com.tormero.anlvassistant.entity.Verification;
import com.tormero.anlvassistant.host.server.AlServer;
import com.tormero.anlvassistant.service.ApiClient;
import com.tormero.anlvassistant.update.ResultCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** How BaseActivity.sendRequest and RequestHelper answer the server's error codes. */
@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {

    /** Records how a request ended. */
    private static final class Outcome<T> extends ResultCallback<T> {
        /**
         * Set by both callbacks, so waitUntil stops on success and on error alike.
         */
        boolean done;
        Throwable error;

        @Override
        public void onSuccess(T result) {
            done = true;
        }

        @Override
        public void onError(Throwable e) {
            error = e;
            done = true;
        }

        /**
         * Valid only after onError with an ALException. After a success, error is null and this
         * throws NullPointerException. After a plain failure it throws ClassCastException.
         */
        int code() {
            return ((ALException) error).getErrorCode();
        }
    }

    @Before
    public void setUp() {
        // Stopping before starting works whether an earlier test left the server running or
        // stopped it.
        AlServer.stop();
        AlServer.start();
        AlApplication.setCurrentUser(null);
        // The empty session id is the logged-out value the 400 case later expects to see again.
        ApiClient.setSessionId("");
        ((AlApplication) RuntimeEnvironment.getApplication()).initConfig();
        ShadowToast.reset();
        ShadowDialog.reset();
    }

    /** Logs in through the login screen's request, then gives a screen to send from. */
    private static BaseActivity loggedInScreen(String phone, String password) {
        // This screen exists only to send the login request; its finishing is taken as the sign
        // that login completed.
        BaseActivity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        login.sendLoginPwd(phone, password);
        waitUntil(login::isFinishing);
        ShadowToast.reset();
        // A second, fresh login screen is used for sending, since the first one is finishing.
        return Robolectric.buildActivity(LoginActivity_.class).setup().get();
    }

    private static void waitUntil(java.util.function.BooleanSupplier condition) {
        // The wait is limited to 20 seconds. Each pass runs pending main-looper work, then sleeps
        // 20 ms so work on other threads can progress.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of silently ending the wait.
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void progressAndErrorMessageFlagsDoWhatTheyAreNamed() {
        BaseActivity screen = loggedInScreen("13800000001", "Passw0rd1");

        // progress without error messages: the wait dialog shows, the server's message does not
        Outcome<String> quiet = new Outcome<>();
        // Empty feedback makes the server answer with code 100 and the message 请填写反馈内容, as the
        // assertions below show.
        screen.sendRequest(AlApplication.component.feedback(""), true, false, quiet);
        waitUntil(() -> quiet.done);
        assertEquals(100, quiet.code());
        assertTrue(ShadowDialog.getShownDialogs().contains(screen.dialog));
        assertNull(ShadowToast.getTextOfLatestToast());

        // error messages without progress: the server's message shows, the wait dialog does not
        ShadowDialog.reset();
        Outcome<String> told = new Outcome<>();
        // This overload takes an extra text argument before the progress and error-message flags.
        screen.sendRequest(AlApplication.component.feedback(""), "提交中", false, true, told);
        waitUntil(() -> told.done);
        assertEquals(100, told.code());
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getShownDialogs().contains(screen.dialog));
    }

    @Test
    public void errorCodesNoCheckRightSessionGoneAndNoServer() {
        BaseActivity screen = loggedInScreen("13800000002", "Passw0rd2");

        // 211: no right to check without a certificate; the user's right is taken away here too
        User user = AlApplication.getCurrentUser();
        // Setting the right to 1 locally lets the test see the 211 reply reset it to 0.
        user.setNoCertificateCheck(1);
        AlApplication.setCurrentUser(user);
        Outcome<Verification> refused = new Outcome<>();
        screen.sendRequest(AlApplication.component.getVerificationResult("V1"), false, true, refused);
        waitUntil(() -> refused.done);
        assertEquals(211, refused.code());
        assertEquals("您未开通无证查验权限", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AlApplication.getCurrentUser().getNoCertificateCheck());

        // 400: the session is gone; the user is logged out and the login screen opens for a result
        AlServer.stop();
        AlServer.start();
        Outcome<User> gone = new Outcome<>();
        screen.sendRequest(AlApplication.component.getUserInfo(), false, true, gone);
        waitUntil(() -> gone.done);
        assertEquals(400, gone.code());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(AlApplication.getCurrentUser());
        assertEquals("", ApiClient.sessionId);
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LoginActivity_.class.getName(), login.intent.getComponent().getClassName());
        // The login screen is expected to be started for a result with request code 0.
        assertEquals(0, login.requestCode);

        // no server at all: a plain failure
        AlServer.stop();
        Outcome<User> failed = new Outcome<>();
        screen.sendRequest(AlApplication.component.getUserInfo(), false, true, failed);
        waitUntil(() -> failed.done);
        assertFalse(failed.error instanceof ALException);
        assertEquals("请求失败，请重试", ShadowToast.getTextOfLatestToast());
    }
}
