/*
 * Tests adding a hotel from the hotel management screen. The manage screen starts the add screen
 * for a result, and the add screen sends hotel code, manager and password to the fake server. Only
 * a complete, correct form binds the hotel and closes the screen. The test reads the fake server's
 * hotel table directly to see what is bound, then feeds the add screen's result back to the manage
 * screen to check that its list reloads.
 */
package com.tormero.anlvassistant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.host.server.AlServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HotelAddActivityTest {

    @Before
    public void setUp() {
        TestSupport.startLoggedIn();
    }

    /**
     * Looks up a hotel by code in the fake server's table and returns the phones bound to it; an
     * unknown code fails the test with that code as the message.
     */
    private static List<?> boundTo(String hotelCode) {
        for (Map<String, Object> hotel : AlServer.hotels()) {
            if (hotelCode.equals(hotel.get("hotelCode"))) return (List<?>) hotel.get("boundTo");
        }
        throw new AssertionError(hotelCode);
    }

    /** Fills the form and taps submit, after the screen's double-tap guard (300 ms) has passed. */
    private static void submit(HotelAddActivity_ screen, String code, String manager, String password) {
        ((EditText) screen.findViewById(R.id.hotelCodeText)).setText(code);
        ((EditText) screen.findViewById(R.id.managerNameText)).setText(manager);
        ((EditText) screen.findViewById(R.id.managerPwdText)).setText(password);
        TestSupport.tap(screen.findViewById(R.id.addSubmitBtn));
    }

    @Test
    public void addingAKnownHotelBindsItAndReloadsTheList() {
        ActivityController<HotelManageActivity_> manageController = Robolectric.buildActivity(HotelManageActivity_.class).setup();
        HotelManageActivity_ manage = manageController.get();
        RecyclerView list = manage.findViewById(R.id.removeRecyclerView);
        // Before the add, the logged-in user has one hotel listed.
        TestSupport.waitUntil("the hotel listed", () -> list.getChildCount() == 1);

        manage.findViewById(R.id.addHotelBtn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(manage).getNextStartedActivityForResult();
        assertEquals(HotelAddActivity_.class.getName(), started.intent.getComponent().getClassName());
        HotelAddActivity_ screen = Robolectric.buildActivity(HotelAddActivity_.class, started.intent).setup().get();

        // an empty field: nothing is sent
        submit(screen, "1003", "shunxin", "  ");
        // Runs pending main-thread work first, so that if a request had started, its dialog would
        // already be showing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.dialog.isShowing()); // a request shows the wait dialog until its answer
        assertTrue(boundTo("1003").isEmpty());
        assertFalse(screen.isFinishing());

        // a wrong password: the server's message
        submit(screen, "1003", "shunxin", "wrong1");
        // The refusal arrives asynchronously from the server, so the test waits for its toast.
        TestSupport.waitUntil("the server's message", () -> "旅馆代码、管理员或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(boundTo("1003").isEmpty());
        assertFalse(screen.isFinishing());

        // The correct password binds hotel 1003 to the logged-in phone, and the screen closes with
        // RESULT_OK.
        submit(screen, "1003", "shunxin", "sx1003");
        TestSupport.waitUntil("the screen closed", screen::isFinishing);
        assertEquals(List.of("13800000001"), boundTo("1003"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // The manage screen reloads on RESULT_OK, and the new hotel appears as the second row.
        shadowOf(manage).receiveResult(started.intent, Activity.RESULT_OK, null);
        TestSupport.waitUntil("the reloaded list", () -> list.getChildCount() == 2);
        assertEquals("顺心客栈", TestSupport.text(list.getChildAt(1), R.id.item_content));
    }
}
