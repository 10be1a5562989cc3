/*
 * Tests the hotel statistics screen against records sent to the fake server through the app's own
 * API. The screen shows one card per hotel bound to the user, and figures reads each card's eight
 * text fields. The numbers on a card come from the server's records for that hotel only. The first
 * test reaches the screen from the main screen's action bar and then opens management from it. The
 * second test checks the counting rules and that the list reloads whenever management returns.
 */
package com.tormero.anlvassistant.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.host.server.AlServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class HotelStatisticActivityTest {

    @Before
    public void setUp() {
        TestSupport.startLoggedIn();
    }

    /** A manual entry at the hotel, sent through the app's own API as SjlrActivity sends it. */
    private static void record(String serial, String hotelCode, String name, String number, String room) {
        // The values are spliced into the JSON text as they are, so they must not contain quotes;
        // the server answers with the serial it stored, which the assert checks.
        String content = "{\"name\":\"" + name + "\",\"certificateNumber\":\"" + number + "\",\"roomNumber\":\"" + room + "\"}";
        assertEquals(serial, AlApplication.component.addPhotoContent(serial, hotelCode, content, 1, "1.1.1").blockingFirst().getResult());
    }

    /**
     * Reads a card's hotel name and seven figures as strings in a fixed order, so a whole card can
     * be compared in one assert.
     */
    private static List<String> figures(View card) {
        List<String> figures = new ArrayList<>();
        for (int id : new int[]{R.id.hotelText, R.id.todayCheckIn, R.id.todayVisit, R.id.todayLeave,
                R.id.totalCheckIn, R.id.totalCheckIning, R.id.totalRoom, R.id.totalOccupy}) {
            figures.add(TestSupport.text(card, id));
        }
        return figures;
    }

    @Test
    public void statisticsFromMainScreenShowServerFiguresAndOpenManagement() {
        // Three records at hotel 1001 by two people in rooms 101 and 102.
        record("S1", "1001", "王芳", "110101199001011234", "101");
        record("S2", "1001", "刘洋", "110101199202022345", "101");
        record("S3", "1001", "王芳", "110101199001011234", "102");
        record("S4", "1002", "陈静", "310101198803033456", "201"); // another hotel's record

        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        View statistics = main.findViewById(R.id.right_btn_actionbar);
        assertEquals(View.VISIBLE, statistics.getVisibility()); // shown when logged in
        statistics.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HotelStatisticActivity_.class.getName(), next.getComponent().getClassName());

        HotelStatisticActivity_ screen = Robolectric.buildActivity(HotelStatisticActivity_.class, next).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        TestSupport.waitUntil("the statistics", () -> list.getAdapter() != null && list.getChildCount() > 0);
        // Only hotel 1001 gets a card. Its figures match three registrations, two distinct people
        // and two distinct occupied rooms out of 30.
        assertEquals(1, list.getAdapter().getItemCount());
        // 今日入住, 今日访客, 今日退房, 累计登记, 在住人数, 客房总数, 已住客房
        assertEquals(Arrays.asList("平安旅馆", "3", "2", "0", "3", "2", "30", "2"), figures(list.getChildAt(0)));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.emptyTipText).getVisibility());

        screen.findViewById(R.id.right_btn_actionbar).performClick();
        ShadowActivity.IntentForResult manage = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(HotelManageActivity_.class.getName(), manage.intent.getComponent().getClassName());
        // Opening management leaves the server's four records untouched.
        assertEquals(4, AlServer.records().size());
    }

    @Test
    public void oneCardPerHotelCountedFromItsRecordsAndReloadedOnReturnFromManagement() {
        // Hotel 1003 is bound first, so the user has two cards.
        AlApplication.component.addHotel("1003", "shunxin", "sx1003").blockingFirst();
        record("S1", "1001", "王芳", "110101199001011234", "101");
        RequestBody photo = RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // Attaches a photo to registration S1, and the server answers with that same serial; the
        // counts below show that S1 still counts as one registration.
        assertEquals("S1", AlApplication.component.addCheckPhoto(MultipartBody.Part.createFormData("checkPhoto", "check.jpg", photo),
                part("S1"), part("1"), part("1.1.1"), part("1001")).blockingFirst().getResult()); // same registration
        record("S2", "1001", "李四", "", ""); // a guest known by name only, no room

        HotelStatisticActivity_ screen = Robolectric.buildActivity(HotelStatisticActivity_.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        TestSupport.waitUntil("the two cards", () -> list.getChildCount() == 2);
        // For 1001 there are two registrations and two people but one occupied room, since S2 has
        // no room. Hotel 1003 has no records, so only its room total of 12 is non-zero.
        assertEquals(Arrays.asList("平安旅馆", "2", "2", "0", "2", "2", "30", "1"), figures(list.getChildAt(0)));
        assertEquals(Arrays.asList("顺心客栈", "0", "0", "0", "0", "0", "12", "0"), figures(list.getChildAt(1)));

        // management unbinds both hotels; back on this screen the list reloads, whatever the result
        screen.findViewById(R.id.right_btn_actionbar).performClick();
        Intent manage = shadowOf(screen).getNextStartedActivityForResult().intent;
        AlApplication.component.deleteHotel("1001").blockingFirst();
        AlApplication.component.deleteHotel("1003").blockingFirst();
        shadowOf(screen).receiveResult(manage, Activity.RESULT_CANCELED, null);
        // With no hotels left, the adapter holds no items and the empty tip becomes visible.
        TestSupport.waitUntil("the reloaded list", () -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyTipText).getVisibility());
    }

    /**
     * Builds a text/plain form part for the plain fields of the photo upload.
     */
    private static RequestBody part(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }
}
