package com.tormero.anlvassistant.activity;

import static com.tormero.anlvassistant.activity.DraftTestSupport.addServerDraft;
import static com.tormero.anlvassistant.activity.DraftTestSupport.endViewAnimations;
import static com.tormero.anlvassistant.activity.DraftTestSupport.jpeg;
import static com.tormero.anlvassistant.activity.DraftTestSupport.loginUser;
import static com.tormero.anlvassistant.activity.DraftTestSupport.serverDraft;
import static com.tormero.anlvassistant.activity.DraftTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.entity.Draft;
import com.tormero.anlvassistant.entity.PhotoType;
import com.tormero.anlvassistant.util.DraftUtils;
import com.tormero.anlvassistant.util.RealmHelper;
import com.tormero.anlvassistant.host.server.AlServer;
import com.tormero.anlvassistant.widget.ItemRemoveRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DraftBoxTest {

    @Before
    public void setUp() throws Exception {
        AlServer.stop();
        loginUser();
    }

    /** Main screen's draft entry → the box, as the user opens it. */
    private DraftManageActivity_ openBox() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.draftLayout).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DraftManageActivity_.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(DraftManageActivity_.class, started).setup().get();
    }

    private static Map<String, String> fields(String name, String number) {
        Map<String, String> m = new HashMap<>();
        m.put("name", name);
        m.put("certificateNumber", number);
        m.put("travellerType", "1");
        return m;
    }

    /** A row's shown name, number and time, and whether its thumbnail holds a photo (not a text placeholder). */
    private static String row(ItemRemoveRecyclerView list, int i) {
        View row = list.getChildAt(i);
        return ((TextView) row.findViewById(R.id.nameTv)).getText() + "|"
                + ((TextView) row.findViewById(R.id.certificateTv)).getText() + "|"
                + ((TextView) row.findViewById(R.id.editTimeTv)).getText();
    }

    private static boolean hasPhoto(ItemRemoveRecyclerView list, int i) {
        Drawable d = ((ImageView) list.getChildAt(i).findViewById(R.id.certificateIv)).getDrawable();
        return d instanceof BitmapDrawable;
    }

    @Test
    public void openingTheBoxListsTheWeeksDraftsNewestFirst() throws Exception {
        // a draft the editor kept locally, never uploaded, with its photo in the draft's folder
        Draft local = new Draft();
        local.setSerialNumber("local-1");
        local.setType(1);
        local.setEffectiveMark(1);
        local.setUnUpload(1);
        local.setCreateTime("2000-01-01 09:00:00");
        local.setContent("{\"name\":\"王五\",\"certificateNumber\":\"110101198003033456\"}");
        Files.write(new File(DraftUtils.getDraftPath(local, PhotoType.CERTIFICATE)).toPath(), jpeg(Color.RED));
        RealmHelper.saveDraftAsync(local, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // two drafts on the server, the second a second later
        String older = addServerDraft(fields("张三", "110101199001011234"), "certificatePhoto");
        Thread.sleep(1100);
        String newer = addServerDraft(fields("李四", "110101199202022345"), "headPhoto");

        DraftManageActivity_ box = openBox();
        ItemRemoveRecyclerView list = box.findViewById(R.id.removeRecyclerView);
        waitFor("the drafts listed", () -> list.getChildCount() == 3);
        assertEquals("李四|110101199202022345|" + serverDraft(newer).get("createTime"), row(list, 0));
        assertEquals("张三|110101199001011234|" + serverDraft(older).get("createTime"), row(list, 1));
        assertEquals("王五|110101198003033456|未上传", row(list, 2));
        assertEquals(View.INVISIBLE, box.findViewById(R.id.emptyTipText).getVisibility());
        // thumbnails: the server's photos (fetched with the session cookie) and the local one
        waitFor("the thumbnails", () -> hasPhoto(list, 0) && hasPhoto(list, 1) && hasPhoto(list, 2));
    }

    /** A finger pulling the list down from its top, as far as a refresh needs. */
    private static void pullDown(View view) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float[] ys = {20, 40, 200, 400};
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, ys[i], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
        endViewAnimations((ViewGroup) view);
    }

    @Test
    public void pullToRefreshReloadsAndTheSearchFiltersCaseInsensitively() throws Exception {
        DraftManageActivity_ box = openBox();
        ItemRemoveRecyclerView list = box.findViewById(R.id.removeRecyclerView);
        EditText search = box.findViewById(R.id.searchEdit);
        View emptyTip = box.findViewById(R.id.emptyTipText);
        waitFor("the empty tip", () -> emptyTip.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.getVisibility());

        Map<String, String> smith = fields("", "E12345678");
        smith.put("englishSurname", "SMITH");
        smith.put("englishName", "JOHN");
        addServerDraft(smith, "certificatePhoto");
        addServerDraft(fields("张三", "110101199001011234"), "certificatePhoto");
        pullDown(box.findViewById(R.id.refreshLayout));
        waitFor("the refreshed list", () -> list.getChildCount() == 2);
        assertEquals(View.INVISIBLE, emptyTip.getVisibility());
        assertEquals(View.VISIBLE, search.getVisibility());

        search.setText("smith");
        waitFor("the filtered list", () -> list.getChildCount() == 1);
        assertTrue(row(list, 0).startsWith("SMITH JOHN|E12345678|"));
        search.setText("nobody");
        waitFor("no match", () -> list.getChildCount() == 0);
        assertEquals(View.VISIBLE, emptyTip.getVisibility());
        assertEquals(View.VISIBLE, search.getVisibility());
    }
}
