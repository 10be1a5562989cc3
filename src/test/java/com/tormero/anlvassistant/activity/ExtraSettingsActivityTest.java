/*
 * Drives the environment switch through Robolectric from end to end. The main screen's title
 * starts the extra settings screen for a result. That screen gets an SMS code from the fake
 * server. Confirming with the right code then does one of two things: it swaps the process-wide
 * API client and logs out, or, when the chosen environment is already in use, it closes without
 * change. Both tests start with a logged-in user, and the After method resets the preferences and
 * the API client so later tests start on the default environment.
 */
package com.tormero.anlvassistant.activity;

import static com.tormero.anlvassistant.activity.TestSupport.PHONE;
import static com.tormero.anlvassistant.activity.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.c.AlApi;
import com.tormero.anlvassistant.host.server.AlServer;
import com.tormero.anlvassistant.service.ApiClient;
import com.tormero.anlvassistant.util.SharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job 6: the extra settings (environment switch) opened by five quick taps on the main title. */
@RunWith(RobolectricTestRunner.class)
public class ExtraSettingsActivityTest {

    @Before
    public void setUp() {
        // Each test starts logged in, so it can check that a switch logs the user out and that a
        // non-switch keeps the user.
        TestSupport.startLoggedIn();
    }

    @After
    public void backToTheDefaultServer() {
        // the API client and the environment index are process-wide: leave them as a new install has them
        new SharedPrefs(RuntimeEnvironment.getApplication().getPackageName()).clear();
        // The clear must come first, or the environment index saved by a switch would still be
        // there when the client is rebuilt; the next line then replaces the API object that the
        // switch installed.
        ApiClient.reinitialize();
        AlApplication.component = ApiClient.getService(AlApi.class);
    }

    @Test
    public void switchingTheEnvironmentNeedsTheSmsCodeAndLogsOut() throws InterruptedException {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        TextView title = main.findViewById(R.id.title_text_actionbar);
        // The title names the environment in use, and with cleared preferences that is the demo
        // one.
        assertEquals("安旅助手(演示环境)", title.getText().toString());
        // Five clicks on the title, each followed by a 30 ms sleep, make up the quick-tap sequence
        // that starts the settings screen.
        for (int i = 0; i < 5; i++) {
            title.performClick();
            Thread.sleep(30);
        }
        // The screen is started for a result, so the main activity can react to its answer later.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ExtraSettingsActivity_.class.getName(), opened.intent.getComponent().getClassName());
        // Built from the captured intent, so it runs as the main screen launched it.
        ExtraSettingsActivity_ settings = Robolectric.buildActivity(ExtraSettingsActivity_.class, opened.intent).setup().get();
        RadioButton demo = settings.findViewById(R.id.radioBtnDemo);
        // The radio button of the environment in use starts checked, and its label marks it as
        // current.
        assertTrue(demo.isChecked());
        assertEquals("Demo环境（当前环境）", demo.getText().toString());

        ((RadioButton) settings.findViewById(R.id.radioBtnTest)).setChecked(true);
        ((EditText) settings.findViewById(R.id.phoneText)).setText(PHONE);
        settings.findViewById(R.id.getSmsBtn).performClick();
        // The request's subscription is disposed once the server has answered, so by then the fake
        // server holds the code for this phone.
        waitUntil("the SMS code answer", () -> settings.disposable != null && settings.disposable.isDisposed());
        String code = AlServer.lastSmsCode(PHONE);

        EditText codeText = settings.findViewById(R.id.smsCodeText);
        // Types a code that surely differs from the real one: if the server sent 000000 the test
        // enters 111111, and otherwise 000000.
        codeText.setText(code.equals("000000") ? "111111" : "000000");
        settings.findViewById(R.id.okBtn).performClick();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A wrong code leaves the screen open and the user logged in.
        assertFalse(settings.isFinishing());
        assertNotNull(AlApplication.getCurrentUser());

        // Kept to show that a successful switch installs a new API object.
        AlApi before = AlApplication.component;
        codeText.setText(code);
        settings.findViewById(R.id.okBtn).performClick();
        // With the right code and another environment checked, the screen finishes with RESULT_OK
        // and the user is logged out. Index 3 is saved under sever_select, and the client's base
        // URL now ends in /env3/.
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertNull(AlApplication.getCurrentUser());
        assertEquals(3, new SharedPrefs(settings.getPackageName()).readInt("sever_select", 0));
        assertNotSame(before, AlApplication.component);
        assertTrue(ApiClient.getBaseUrl().endsWith("/env3/"));
        // The server-side logout runs in the background, so the test waits for the session id to
        // be emptied.
        waitUntil("server logout", () -> ApiClient.sessionId.isEmpty());

        // Hands the result back to the main screen, whose title then names the test environment.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, null);
        assertEquals("安旅助手(测试环境)", title.getText().toString());
    }

    @Test
    public void confirmChecksPhoneAndCodeAndKeepsTheSameEnvironment() {
        // Built without an intent, and the demo environment stays checked throughout, so the final
        // confirm picks the environment already in use.
        ExtraSettingsActivity_ settings = Robolectric.buildActivity(ExtraSettingsActivity_.class).setup().get();
        EditText phone = settings.findViewById(R.id.phoneText);
        EditText codeText = settings.findViewById(R.id.smsCodeText);
        TextView getSms = settings.findViewById(R.id.getSmsBtn);

        // Confirm checks its fields in order: an empty phone, then a phone that fails the format
        // check, then a missing code. Each case shows its own toast and sends no request.
        settings.findViewById(R.id.okBtn).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        phone.setText("1380000");
        settings.findViewById(R.id.okBtn).performClick();
        assertEquals("手机号码输入错误", ShadowToast.getTextOfLatestToast());
        phone.setText(PHONE);
        settings.findViewById(R.id.okBtn).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        // a phone the server does not know: its message, and the button is free again
        phone.setText("13900000000");
        getSms.performClick();
        // A refused request also ends by disposing the subscription, so the same wait covers it.
        waitUntil("the refusal", () -> settings.disposable != null && settings.disposable.isDisposed());
        assertEquals("该手机号码未注册", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", getSms.getText().toString());

        phone.setText(PHONE);
        // The button was clicked moments before, and TestSupport.tap waits out the double-tap
        // guard before clicking.
        TestSupport.tap(getSms);
        waitUntil("the SMS code answer", () -> settings.disposable != null && settings.disposable.isDisposed());
        String code = AlServer.lastSmsCode(PHONE);
        // the code holds for the phone it was sent to only
        phone.setText("13800000002");
        codeText.setText(code);
        settings.findViewById(R.id.okBtn).performClick();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        // the environment in use chosen again: nothing changes
        AlApi before = AlApplication.component;
        phone.setText(PHONE);
        codeText.setText(code);
        settings.findViewById(R.id.okBtn).performClick();
        // Choosing the environment in use finishes with RESULT_CANCELED, keeps the user and leaves
        // the same API object in place, even though the code was valid.
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        assertNotNull(AlApplication.getCurrentUser());
        assertSame(before, AlApplication.component);
    }
}
