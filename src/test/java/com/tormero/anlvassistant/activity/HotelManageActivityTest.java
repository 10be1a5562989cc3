/*
 * Tests deleting a hotel from the management list by swiping a row open, tapping its delete button
 * and confirming the dialog. A second hotel is bound through the app's API first. The test then
 * checks that only the swiped hotel is removed, both from the list and from the fake server's
 * bindings.
 */
package com.tormero.anlvassistant.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HotelManageActivityTest {

    @Before
    public void setUp() {
        TestSupport.startLoggedIn();
    }

    /**
     * Collects, in table order, the codes of every hotel whose bound list contains the phone; an
     * empty result means no hotel is bound to it.
     */
    private static List<String> boundTo(String phone) {
        List<String> codes = new ArrayList<>();
        for (Map<String, Object> hotel : AlServer.hotels()) {
            if (((List<?>) hotel.get("boundTo")).contains(phone)) codes.add((String) hotel.get("hotelCode"));
        }
        return codes;
    }

    @Test
    public void swipingARowAndConfirmingDeletesTheHotel() {
        // blockingFirst waits for the server's answer, so the binding exists before the screen
        // loads its list.
        AlApplication.component.addHotel("1003", "shunxin", "sx1003").blockingFirst();

        HotelManageActivity_ screen = Robolectric.buildActivity(HotelManageActivity_.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.removeRecyclerView);
        TestSupport.waitUntil("the hotels listed", () -> list.getChildCount() == 2);
        View row = list.getChildAt(0);
        assertEquals("平安旅馆", TestSupport.text(row, R.id.item_content));
        assertEquals("顺心客栈", TestSupport.text(list.getChildAt(1), R.id.item_content));

        // swipe the first row to the left: its delete button comes out
        TestSupport.swipeOpen(list, 0);
        View delete = row.findViewById(R.id.item_delete);
        // A scroll offset equal to the delete button's width means the row slid exactly far enough
        // to reveal it.
        assertEquals(delete.getWidth(), row.findViewById(R.id.item_layout).getScrollX());

        delete.performClick();
        assertEquals("确认删除：平安旅馆", TestSupport.dialogMessage());
        TestSupport.answerDialog(TestSupport.YES);
        TestSupport.waitUntil("the hotel removed", () -> list.getAdapter().getItemCount() == 1);
        // Lets the RecyclerView lay out again, so the remaining hotel has become child 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("顺心客栈", TestSupport.text(list.getChildAt(0), R.id.item_content));
        assertEquals(List.of("1003"), boundTo("13800000001"));
    }
}
