/*
 * Checks that when the server no longer knows the session, the statistics screen sends the user to
 * the login screen, and that after a fresh login the same screen goes on to load its data. The
 * session comes from the login in setUp, and restarting AlServer makes it unknown to the server.
 * The test opens statistics from the main screen's right action-bar button and waits for the login
 * request and the toast. It then logs in on that login screen and hands the login result back to
 * the statistics screen.
 */
package com.tormero.anlvassistant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.host.server.AlServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SessionGoneTest {

    @Before
    public void setUp() {
        TestSupport.startLoggedIn();
    }

    @Test
    public void aSessionTheServerForgotLeadsToLoginAndTheScreenGoesOn() {
        Application app = RuntimeEnvironment.getApplication();
        // the server restarts and no longer knows the session
        AlServer.stop();
        // A restarted AlServer starts empty, so the session from setUp is unknown to it, while the
        // app still holds that session id.
        AlServer.start();

        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, MainActivity_.intentBuilder(app).get()).setup().get();
        // TestSupport.pause sleeps 350 ms because the screens drop taps less than 300 ms apart,
        // and without it the click below could be ignored.
        TestSupport.pause();
        main.findViewById(R.id.right_btn_actionbar).performClick();
        Intent statisticsIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(HotelStatisticActivity_.class.getName(), statisticsIntent.getComponent().getClassName());
        HotelStatisticActivity_ statistics = Robolectric.buildActivity(HotelStatisticActivity_.class, statisticsIntent).setup().get();

        // Both must hold at once: a started-for-result login screen and the expiry toast as the
        // latest toast. Each poll idles the main looper so the failed request's callbacks can run.
        TestSupport.waitUntil("the login screen and the message", () -> shadowOf(statistics).peekNextStartedActivityForResult() != null
                && "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The expired session also clears the app's current user, not just the screen's data.
        assertNull(AlApplication.getCurrentUser());
        ShadowActivity.IntentForResult login = shadowOf(statistics).getNextStartedActivityForResult();
        assertEquals(LoginActivity_.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(0, login.requestCode);

        LoginActivity_ loginScreen = Robolectric.buildActivity(LoginActivity_.class, login.intent).setup().get();
        TestSupport.logIn(loginScreen, TestSupport.PHONE, TestSupport.PASSWORD);
        // This delivers the login screen's own result code to the statistics screen's
        // onActivityResult, the path that lets it retry its request.
        shadowOf(statistics).receiveResult(login.intent, shadowOf(loginScreen).getResultCode(), null);
        RecyclerView list = statistics.findViewById(R.id.recyclerView);
        // The adapter stays null until the statistics answer arrives, so a non-null adapter marks
        // the reload as finished.
        TestSupport.waitUntil("the statistics", () -> list.getAdapter() != null);
        assertTrue(list.getAdapter().getItemCount() > 0);
    }
}
