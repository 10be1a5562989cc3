package com.tormero.anlvassistant.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HotelManageActivityTest {

    @Before
    public void setUp() {
        TestSupport.startLoggedIn();
    }

    private static List<String> boundTo(String phone) {
        List<String> codes = new ArrayList<>();
        for (Map<String, Object> hotel : AlServer.hotels()) {
            if (((List<?>) hotel.get("boundTo")).contains(phone)) codes.add((String) hotel.get("hotelCode"));
        }
        return codes;
    }

    private static void touch(View view, int action, long downTime, long time, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void swipingARowAndConfirmingDeletesTheHotel() {
        AlApplication.component.addHotel("1003", "shunxin", "sx1003").blockingFirst();

        HotelManageActivity_ screen = Robolectric.buildActivity(HotelManageActivity_.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.removeRecyclerView);
        TestSupport.waitUntil("the hotels listed", () -> list.getChildCount() == 2);
        View row = list.getChildAt(0);
        assertEquals("平安旅馆", ((TextView) row.findViewById(R.id.item_content)).getText().toString());
        assertEquals("顺心客栈", ((TextView) list.getChildAt(1).findViewById(R.id.item_content)).getText().toString());

        // swipe the first row to the left: its delete button comes out
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 10;
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, down, down, x, y);
        for (int i = 1; i <= 6; i++) {
            touch(list, MotionEvent.ACTION_MOVE, down, down + i * 16, x - i * 40, y);
        }
        touch(list, MotionEvent.ACTION_UP, down, down + 7 * 16, x - 240, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View delete = row.findViewById(R.id.item_delete);
        assertEquals(delete.getWidth(), row.findViewById(R.id.item_layout).getScrollX());

        delete.performClick();
        assertEquals("确认删除：平安旅馆", TestSupport.dialogMessage());
        TestSupport.answerDialog(TestSupport.YES);
        TestSupport.waitUntil("the hotel removed", () -> list.getAdapter().getItemCount() == 1);

        assertEquals(1, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("顺心客栈", ((TextView) list.getChildAt(0).findViewById(R.id.item_content)).getText().toString());
        assertEquals(List.of("1003"), boundTo("13800000001"));
    }
}
