/*
 * Tests the login screen in both of its modes: phone with password, and phone with SMS code. Each
 * test starts from a reset state after the splash screen, builds the login screen and keeps
 * references to three views. These are the phone field, the input field (used for the password or
 * the code, depending on mode) and the code button. tap idles the main looper after each click so
 * posted UI work has run. tapAndWaitForToast clears older toasts and then waits for the expected
 * one. The fake server supplies the SMS codes, and the test drives the button's countdown by
 * advancing the main looper's clock.
 */
package com.tormero.anlvassistant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.host.server.AlServer;
import com.tormero.anlvassistant.service.ApiClient;
import com.tormero.anlvassistant.util.RealmHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity_ login;
    private EditText phone;
    private EditText input;
    private Button codeButton;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.afterSplash();
        login = Robolectric.buildActivity(LoginActivity_.class,
                LoginActivity_.intentBuilder(RuntimeEnvironment.getApplication()).get()).setup().get();
        phone = login.findViewById(R.id.phoneText);
        input = login.findViewById(R.id.verCodeText);
        codeButton = login.findViewById(R.id.verCodeBtn);
    }

    private void tap(int id) {
        TestSupport.tap(login.findViewById(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapAndWaitForToast(int id, String toast) {
        // Clearing first keeps a toast left from an earlier tap, such as the same warning, from
        // ending the wait at once.
        ShadowToast.reset();
        tap(id);
        TestSupport.waitUntil(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The countdown on the code button, as "59s". */
    private int secondsLeft() {
        // For "59s", the digits before the trailing s give 59; any other text fails the test with
        // that text as the message.
        String text = codeButton.getText().toString();
        assertTrue(text, text.matches("\\d+s"));
        return Integer.parseInt(text.substring(0, text.length() - 1));
    }

    @Test
    public void logsInWithPhoneAndPassword() {
        // The login button checks the phone first, then the password, and only then asks the
        // server, which answers a wrong password with its own toast.
        tapAndWaitForToast(R.id.loginBtn, "请输入手机号码");
        phone.setText("13800000001");
        tapAndWaitForToast(R.id.loginBtn, "请输入密码");
        input.setText("wrong-password");
        tapAndWaitForToast(R.id.loginBtn, "密码错误");
        assertFalse(login.isFinishing());
        assertEquals(null, AlApplication.getCurrentUser());

        input.setText("Passw0rd1");
        tap(R.id.loginBtn);
        // The login finishes the screen from the background, so the test waits. The user is then
        // also saved through RealmHelper with the password and the session id, which happens later
        // still.
        TestSupport.waitUntil("login", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000001", AlApplication.getCurrentUser().getPhone());
        assertFalse(ApiClient.sessionId.isEmpty());
        TestSupport.waitUntil("the saved user", () -> RealmHelper.getCurrentUser() != null);
        assertEquals("Passw0rd1", RealmHelper.getCurrentUser().getPwd());
        assertEquals(ApiClient.sessionId, RealmHelper.getCurrentUser().getSessionId());
    }

    @Test
    public void logsInWithTheSmsCode() {
        // chModBtn switches to SMS mode, where the code button is shown.
        tap(R.id.chModBtn);
        assertEquals(View.VISIBLE, codeButton.getVisibility());
        phone.setText("13800000001");
        tap(R.id.verCodeBtn);
        int left = secondsLeft();
        // The countdown may already have ticked once, so both 60 and 59 are accepted.
        assertTrue(left == 60 || left == 59);
        assertFalse(codeButton.isClickable());
        TestSupport.waitUntil("the SMS code", () -> AlServer.lastSmsCode("13800000001") != null);
        // Advancing the looper's clock by one second lowers the countdown by exactly one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(left - 1, secondsLeft());

        input.setText(AlServer.lastSmsCode("13800000001"));
        tap(R.id.loginBtn);
        TestSupport.waitUntil("login", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertNotNull(AlApplication.getCurrentUser());
        assertEquals("13800000001", AlApplication.getCurrentUser().getPhone());
    }

    @Test
    public void codeButtonChecksThePhoneAndItsCountdownEndsOrIsCutShort() {
        tap(R.id.chModBtn);
        tapAndWaitForToast(R.id.verCodeBtn, "请输入手机号码");
        // A seven-digit number, and an 11-digit number starting with 12, are both refused before
        // any request; the button keeps its label.
        phone.setText("1380000");
        tapAndWaitForToast(R.id.verCodeBtn, "手机号码输入错误");
        phone.setText("12800000001");
        tapAndWaitForToast(R.id.verCodeBtn, "手机号码输入错误");
        assertEquals("获取验证码", codeButton.getText().toString());

        // a phone the server does not know: its message, and the countdown stops at once
        phone.setText("13900000000");
        tapAndWaitForToast(R.id.verCodeBtn, "该手机号码未注册");
        assertEquals("获取验证码", codeButton.getText().toString());
        assertTrue(codeButton.isClickable());

        // a known phone: the button counts down for 60 s, then offers a new code
        phone.setText("13800000002");
        tap(R.id.verCodeBtn);
        assertFalse(codeButton.isClickable());
        TestSupport.waitUntil("the SMS code", () -> AlServer.lastSmsCode("13800000002") != null);
        // After 30 s the countdown shows 30 or 29. Another 31 s makes 61 s in all, past the 60 s
        // countdown, so the button is free again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(secondsLeft() <= 30 && secondsLeft() >= 29);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("获取验证码", codeButton.getText().toString());
        assertTrue(codeButton.isClickable());

        // no server to answer: the countdown stops at once
        AlServer.stop();
        tap(R.id.verCodeBtn);
        TestSupport.waitUntil("the countdown cut short", () -> codeButton.isClickable());
        assertEquals("获取验证码", codeButton.getText().toString());
    }
}
