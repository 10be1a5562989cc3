package com.tormero.anlvassistant.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.host.server.AlServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HotelStatisticActivityTest {

    @Before
    public void setUp() {
        TestSession.start();
        TestSession.login("13800000001", "Passw0rd1");
    }

    /** A manual entry at the hotel, sent through the app's own API as SjlrActivity sends it. */
    private static void record(String serial, String hotelCode, String name, String number, String room) {
        String content = "{\"name\":\"" + name + "\",\"certificateNumber\":\"" + number + "\",\"roomNumber\":\"" + room + "\"}";
        assertEquals(serial, AlApplication.component.addPhotoContent(serial, hotelCode, content, 1, "1.1.1").blockingFirst().getResult());
    }

    private static String figure(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void statisticsFromMainScreenShowServerFiguresAndOpenManagement() {
        record("S1", "1001", "王芳", "110101199001011234", "101");
        record("S2", "1001", "刘洋", "110101199202022345", "101");
        record("S3", "1001", "王芳", "110101199001011234", "102");
        record("S4", "1002", "陈静", "310101198803033456", "201"); // another hotel's record

        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.right_btn_actionbar).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HotelStatisticActivity_.class.getName(), next.getComponent().getClassName());

        HotelStatisticActivity_ screen = Robolectric.buildActivity(HotelStatisticActivity_.class, next).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        TestSession.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        View card = list.getChildAt(0);
        assertEquals("平安旅馆", figure(card, R.id.hotelText));
        assertEquals("3", figure(card, R.id.todayCheckIn));
        assertEquals("2", figure(card, R.id.todayVisit));
        assertEquals("0", figure(card, R.id.todayLeave));
        assertEquals("3", figure(card, R.id.totalCheckIn));
        assertEquals("2", figure(card, R.id.totalCheckIning));
        assertEquals("30", figure(card, R.id.totalRoom));
        assertEquals("2", figure(card, R.id.totalOccupy));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.emptyTipText).getVisibility());

        screen.findViewById(R.id.right_btn_actionbar).performClick();
        ShadowActivity.IntentForResult manage = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(HotelManageActivity_.class.getName(), manage.intent.getComponent().getClassName());
        assertEquals(4, AlServer.records().size());
    }
}
