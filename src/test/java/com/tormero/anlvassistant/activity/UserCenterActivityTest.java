/*
 * Tests the user centre and the screens it opens, with the seeded user logged in before each test.
 * openUserCentre waits until the screen's user-info request has ended. Logout is checked on both
 * sides: the local user is cleared, the login screen starts, the session id is emptied, and the
 * server refuses the old session. The feedback tests cover an empty field, a stored submission, a
 * blank text the server refuses, and a 500-byte limit that counts 2 per Chinese character. The
 * about test checks the version text, copying the contact by long press, and terms shown without
 * the consent buttons.
 */
package com.tormero.anlvassistant.activity;

import static com.tormero.anlvassistant.activity.TestSupport.PHONE;
import static com.tormero.anlvassistant.activity.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.PrivacyActivity;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.host.server.AlServer;
import com.tormero.anlvassistant.entity.ALResult;
import com.tormero.anlvassistant.service.ApiClient;
import com.tormero.anlvassistant.util.RealmHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Job 5: the user centre (phone, feedback, about, log out). */
@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

    @Before
    public void setUp() {
        TestSupport.startLoggedIn();
    }

    private UserCenterActivity_ openUserCentre() {
        UserCenterActivity_ centre = Robolectric.buildActivity(UserCenterActivity_.class).setup().get();
        // the phone shows from the current user at once; the server's user info answers after
        waitUntil("user info", () -> centre.disposable != null && centre.disposable.isDisposed());
        assertEquals(PHONE, ((TextView) centre.findViewById(R.id.userPhoneText)).getText().toString());
        return centre;
    }

    @Test
    public void showsThePhoneAndLogsOutOnTheServer() {
        UserCenterActivity_ centre = openUserCentre();
        // The session is kept so that, after logout, the server can be asked whether it still
        // knows it.
        String session = ApiClient.sessionId;

        centre.findViewById(R.id.logoutBtn).performClick();
        // Logout asks for confirmation first, so nothing happens until YES is pressed.
        TestSupport.answerDialog(TestSupport.YES);

        assertNull(AlApplication.getCurrentUser());
        assertTrue(centre.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), next.getComponent().getClassName());
        // The server logout finishes after the screen closes, and the session id is emptied only
        // when it does.
        waitUntil("server logout", () -> ApiClient.sessionId.isEmpty());
        // The stored user keeps its phone, and only its session id is cleared.
        assertNull(RealmHelper.getCurrentUser().getSessionId());
        assertEquals(PHONE, RealmHelper.getCurrentUser().getPhone());

        // the server no longer knows the session
        ApiClient.setSessionId(session);
        ALResult<?> answer = AlApplication.component.getUserInfo().blockingFirst();
        ApiClient.setSessionId("");
        // A token of "400" is the server's answer for an unknown session.
        assertEquals("400", answer.getToken());
    }

    @Test
    public void feedbackNeedsTextAndIsStoredOnTheServer() {
        UserCenterActivity_ centre = openUserCentre();
        centre.findViewById(R.id.feedbackBtn).performClick();
        FeedbackActivity_ feedback = Robolectric.buildActivity(FeedbackActivity_.class, nextStarted(FeedbackActivity_.class)).setup().get();

        // An empty field is refused on the screen with a toast, before any request.
        feedback.findViewById(R.id.feedbackSubmitBtn).performClick();
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());

        String suggestion = "前台扫码后偶尔无响应";
        ((EditText) feedback.findViewById(R.id.feedbackText)).setText(suggestion);
        // The 10 Chinese characters count 2 bytes each, giving 20.
        assertEquals("20/500", ((TextView) feedback.findViewById(R.id.numHintText)).getText().toString());
        // tap pauses first, because the screens drop taps less than 300 ms after the previous one.
        TestSupport.tap(feedback.findViewById(R.id.feedbackSubmitBtn));

        waitUntil("feedback stored", feedback::isFinishing);
        assertEquals("反馈成功！", ShadowToast.getTextOfLatestToast());
        // The newest entry is the last in the server's list.
        Map<String, Object> stored = AlServer.feedback().get(AlServer.feedback().size() - 1);
        assertEquals(suggestion, stored.get("suggestion"));
        assertEquals(PHONE, stored.get("phone"));
    }

    @Test
    public void blankFeedbackIsRefusedByTheServer() {
        FeedbackActivity_ feedback = Robolectric.buildActivity(FeedbackActivity_.class).setup().get();
        // The count is taken first to show that the refusal adds no entry.
        int stored = AlServer.feedback().size();
        ((EditText) feedback.findViewById(R.id.feedbackText)).setText("   ");
        feedback.findViewById(R.id.feedbackSubmitBtn).performClick();

        waitUntil("the refusal", () -> feedback.disposable != null && feedback.disposable.isDisposed());
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        assertEquals(stored, AlServer.feedback().size());
    }

    @Test
    public void feedbackCountsGbkBytesUpTo500() {
        FeedbackActivity_ feedback = Robolectric.buildActivity(FeedbackActivity_.class).setup().get();
        EditText text = feedback.findViewById(R.id.feedbackText);
        TextView counter = feedback.findViewById(R.id.numHintText);
        // 249 characters at 2 bytes each plus 2 letters at 1 byte makes exactly 500.
        String full = "房".repeat(249) + "ab"; // 2 bytes a Chinese character, 1 a Latin letter

        text.setText(full);
        assertEquals("500/500", counter.getText().toString());
        assertEquals(View.INVISIBLE, feedback.findViewById(R.id.feedbackHintText).getVisibility());

        // The appended c would make 501 bytes, so the edit is undone: the toast shows, and the
        // text and the counter stay as they were.
        text.append("c");
        assertEquals("超出文字上限", ShadowToast.getTextOfLatestToast());
        assertEquals(full, text.getText().toString());
        assertEquals("500/500", counter.getText().toString());

        text.setText("");
        // The hint reappears once the field is empty again.
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.feedbackHintText).getVisibility());
    }

    @Test
    public void aboutShowsTheVersionCopiesTheContactAndShowsTheTerms() {
        UserCenterActivity_ centre = openUserCentre();
        centre.findViewById(R.id.aboutBtn).performClick();
        AboutActivity_ about = Robolectric.buildActivity(AboutActivity_.class, nextStarted(AboutActivity_.class)).setup().get();

        assertEquals("版本号：1.0[1]", ((TextView) about.findViewById(R.id.versionText)).getText().toString());

        // performLongClick returns true only if a long-click listener handled it.
        assertTrue(about.findViewById(R.id.contactText).performLongClick());
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("support@hotelcheck.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到粘贴板", ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.btnProtocol).performClick();
        PrivacyActivity terms = Robolectric.buildActivity(PrivacyActivity.class, nextStarted(PrivacyActivity.class)).setup().get();
        // Opened from About, the terms screen hides its agree and disagree buttons, which the
        // splash test taps.
        assertEquals(View.GONE, terms.findViewById(R.id.privacyButtons).getVisibility());
        assertTrue(((TextView) terms.findViewById(R.id.privacyText)).getText().length() > 0);
    }

    /**
     * The helper asserts which screen was started and returns the intent, so the caller can build
     * that screen from it.
     */
    private static Intent nextStarted(Class<?> screen) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
