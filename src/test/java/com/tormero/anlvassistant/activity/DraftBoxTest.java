/*
 * Drives the draft box (DraftManageActivity) through Robolectric against the test server. Each
 * test first places drafts in the local Realm store and on the server, opens the box from the main
 * screen and waits for the rows. The tests cover order, thumbnails, view reuse, pull-to-refresh,
 * search, swipe-to-delete and two deletes made back to back. Row counts always include the two
 * drafts the server starts with. The shared helpers read a row as one "name|number|time" string
 * and tell a photo thumbnail from a placeholder.
 */
package com.tormero.anlvassistant.activity;

import static com.tormero.anlvassistant.activity.TestSupport.addServerDraft;
import static com.tormero.anlvassistant.activity.TestSupport.fields;
import static com.tormero.anlvassistant.activity.TestSupport.jpeg;
import static com.tormero.anlvassistant.activity.TestSupport.openBox;
import static com.tormero.anlvassistant.activity.TestSupport.serverDraft;
import static com.tormero.anlvassistant.activity.TestSupport.shownDialog;
import static com.tormero.anlvassistant.activity.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.entity.Draft;
import com.tormero.anlvassistant.entity.PhotoType;
import com.tormero.anlvassistant.host.AppHost;
import com.tormero.anlvassistant.util.DraftUtils;
import com.tormero.anlvassistant.util.RealmHelper;
import com.tormero.anlvassistant.util.StoragePaths;
import com.tormero.anlvassistant.widget.ItemRemoveRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** The draft box (DraftManageActivity), opened from the main screen's draft entry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp") // a screen tall enough to show the seeded drafts' rows too
public class DraftBoxTest {

    @Before
    public void setUp() throws Exception {
        // The draft folder has to exist before login, because the local drafts' photos are written
        // into it.
        new File(StoragePaths.DRAFT_DIR).mkdirs(); // the app's folder the splash screen makes
        TestSupport.startLoggedIn(TestSupport.CAMERA_PHONE_STORAGE);
    }

    /** A draft kept locally, never uploaded, with its photo in the draft's folder. */
    private static Draft saveLocalDraft() throws Exception {
        // The content is the draft's JSON, which the row reads its name and certificate number
        // from.
        Draft local = TestSupport.saveLocalDraft("local-1", "{\"name\":\"王五\",\"certificateNumber\":\"110101198003033456\"}");
        // A red JPEG in the draft's certificate-photo path gives the local row a real thumbnail to
        // show.
        Files.write(new File(DraftUtils.getDraftPath(local, PhotoType.CERTIFICATE)).toPath(), jpeg(Color.RED));
        return local;
    }

    /** A row's shown name, number and time. */
    private static String row(ItemRemoveRecyclerView list, int i) {
        View row = list.getChildAt(i);
        // The three texts are joined with "|" so that one equality check covers name, number and
        // time together.
        return ((TextView) row.findViewById(R.id.nameTv)).getText() + "|"
                + ((TextView) row.findViewById(R.id.certificateTv)).getText() + "|"
                + ((TextView) row.findViewById(R.id.editTimeTv)).getText();
    }

    /** Whether the row's thumbnail holds a photo (not a text placeholder). */
    private static boolean hasPhoto(ItemRemoveRecyclerView list, int i) {
        Drawable d = ((ImageView) list.getChildAt(i).findViewById(R.id.certificateIv)).getDrawable();
        // A bitmap means a photo was loaded. Any other drawable, or null, counts as no photo.
        return d instanceof BitmapDrawable;
    }

    @Test
    public void openingTheBoxListsTheWeeksDraftsNewestFirst() throws Exception {
        saveLocalDraft();
        // two drafts on the server, the second a second later
        String older = addServerDraft(fields("张三", "110101199001011234"), "certificatePhoto");
        // The wait of over a second makes the two createTime stamps differ, so the newest-first
        // order is decided and not a tie.
        Thread.sleep(1100);
        String newer = addServerDraft(fields("李四", "110101199202022345"), "headPhoto");

        // Five rows are expected: the two added drafts, the two seeded ones and the local one.
        DraftManageActivity_ box = openBox();
        ItemRemoveRecyclerView list = box.findViewById(R.id.removeRecyclerView);
        // the server's two seeded drafts come between these and the local one
        waitUntil("the drafts listed", () -> list.getChildCount() == 5);
        // The newer server draft comes first and the older second, each showing its server
        // createTime.
        assertEquals("李四|110101199202022345|" + serverDraft(newer).get("createTime"), row(list, 0));
        assertEquals("张三|110101199001011234|" + serverDraft(older).get("createTime"), row(list, 1));
        // The local draft sorts last, at index 4, and shows fixed text where a time would be.
        assertEquals("王五|110101198003033456|未上传", row(list, 4));
        // With rows present, the empty tip must be hidden.
        assertEquals(View.INVISIBLE, box.findViewById(R.id.emptyTipText).getVisibility());
        // thumbnails: the server's photos (fetched with the session cookie) and the local one
        waitUntil("the thumbnails", () -> hasPhoto(list, 0) && hasPhoto(list, 1) && hasPhoto(list, 2) && hasPhoto(list, 4));
    }

    @Test
    public void aRowReusedForADraftWithoutPhotosDropsThePicture() throws Exception {
        TestSupport.saveLocalDraft("local-none", "{\"name\":\"丙\"}");
        DraftManageActivity_ box = openBox();
        ItemRemoveRecyclerView list = box.findViewById(R.id.removeRecyclerView);
        // The three rows are the two seeded drafts plus the local draft without photos, which sits
        // at position 2.
        waitUntil("the thumbnails", () -> list.getChildCount() == 3 && hasPhoto(list, 0));

        // the first row's view is bound again, now to the local draft that has no photo
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(list.getChildAt(0)), 2);
        // Row 0's holder already shows a photo. Binding it to position 2 checks that a reused row
        // clears the old bitmap instead of keeping it.
        waitUntil("the row bound", () -> "丙".equals(((TextView) list.getChildAt(0).findViewById(R.id.nameTv)).getText().toString()));
        // The rebound row must have no photo left over from the draft it showed before.
        assertFalse(hasPhoto(list, 0));
    }

    @Test
    public void pullToRefreshReloadsAndTheSearchFiltersCaseInsensitively() throws Exception {
        DraftManageActivity_ box = openBox();
        ItemRemoveRecyclerView list = box.findViewById(R.id.removeRecyclerView);
        EditText search = box.findViewById(R.id.searchEdit);
        View emptyTip = box.findViewById(R.id.emptyTipText);
        // At first only the two seeded drafts are listed.
        waitUntil("the seeded drafts", () -> list.getChildCount() == 2);

        // The empty Chinese name lets the row fall back to the English surname and given name,
        // shown below as "SMITH JOHN".
        Map<String, String> smith = fields("", "E12345678");
        smith.put("englishSurname", "SMITH");
        smith.put("englishName", "JOHN");
        addServerDraft(smith, "certificatePhoto");
        addServerDraft(fields("张三", "110101199001011234"), "certificatePhoto");
        // The two drafts were added after the box loaded, so they only appear if the pull-down
        // reloads from the server.
        AppHost.pullDown(box.findViewById(R.id.refreshLayout));
        waitUntil("the refreshed list", () -> list.getChildCount() == 4);
        assertEquals(View.INVISIBLE, emptyTip.getVisibility());
        assertEquals(View.VISIBLE, search.getVisibility());

        // The lowercase "smith" must still match the uppercase SMITH, so the search ignores case.
        search.setText("smith");
        waitUntil("the filtered list", () -> list.getChildCount() == 1);
        assertTrue(row(list, 0).startsWith("SMITH JOHN|E12345678|"));
        search.setText("nobody");
        waitUntil("no match", () -> list.getChildCount() == 0);
        // When no row matches, the empty tip shows but the search box stays visible, so the query
        // can still be changed.
        assertEquals(View.VISIBLE, emptyTip.getVisibility());
        assertEquals(View.VISIBLE, search.getVisibility());
    }

    /** Swipe the row, tap its delete button and confirm. */
    private static void deleteRow(ItemRemoveRecyclerView list, int i) {
        // The row's delete button is reached only by swiping the row open first.
        TestSupport.swipeOpen(list, i);
        View delete = list.getChildAt(i).findViewById(R.id.item_delete);
        // The button is clicked only after it is checked to be really on screen, which proves the
        // swipe opened the row.
        assertTrue("the delete button shows", delete.getGlobalVisibleRect(new Rect()));
        delete.performClick();
        AlertDialog confirm = (AlertDialog) shownDialog("确认删除?");
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void swipingARowAndConfirmingDeletesTheDraft() throws Exception {
        Draft local = saveLocalDraft();
        String uploaded = addServerDraft(fields("张三", "110101199001011234"), "certificatePhoto");
        DraftManageActivity_ box = openBox();
        ItemRemoveRecyclerView list = box.findViewById(R.id.removeRecyclerView);
        // Four rows: the uploaded draft and the two seeded drafts above, and the local draft last
        // at index 3.
        waitUntil("the drafts listed", () -> list.getChildCount() == 4);

        // the draft never uploaded goes from the local store only
        deleteRow(list, 3);
        // After the delete is confirmed, the list loses one row and a success toast shows.
        waitUntil("its row gone", () -> list.getChildCount() == 3);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // A draft that was never uploaded is removed from Realm entirely, and its photo file is
        // removed with it.
        assertTrue(storedDrafts(local.getSerialNumber()).isEmpty());
        assertFalse(new File(DraftUtils.getDraftPath(local, PhotoType.CERTIFICATE)).exists());

        // the uploaded one is deleted on the server and kept locally as not effective
        Draft shown = RealmHelper.searchDrafts("").get(0);
        // Row 0 is the uploaded draft. The draft captured just before is assumed to be the same
        // one, because the local search lists drafts in the box's order.
        deleteRow(list, 0);
        waitUntil("its row gone", () -> list.getChildCount() == 2);
        // The server marks the uploaded draft as not effective (0) instead of dropping it, and the
        // local copy gets the same mark. Its photo folder is still removed.
        assertEquals(0, serverDraft(uploaded).get("effectiveMark"));
        assertEquals(0, storedDrafts(shown.getSerialNumber()).get(0).getEffectiveMark());
        assertFalse(new File(StoragePaths.DRAFT_DIR + shown.getSerialNumber()).exists());
        // Two rows remain, so the empty tip stays hidden.
        assertEquals(View.INVISIBLE, box.findViewById(R.id.emptyTipText).getVisibility());
    }

    @Test
    public void twoLocalDraftsDeletedQuicklyBothLeaveTheList() throws Exception {
        TestSupport.saveLocalDraft("local-a", "{\"name\":\"甲\"}");
        TestSupport.saveLocalDraft("local-b", "{\"name\":\"乙\"}");
        DraftManageActivity_ box = openBox();
        ItemRemoveRecyclerView list = box.findViewById(R.id.removeRecyclerView);
        // The two local drafts sort after the two seeded ones, at indexes 2 and 3.
        waitUntil("the drafts listed", () -> list.getChildCount() == 4);

        // the second delete comes before the first one's local transaction has reported back
        box.deleteDraft(2);
        // Both deletes are requested back to back, without waiting in between. Both rows must
        // still leave, so the first delete's pending write cannot undo the second.
        box.deleteDraft(3);
        waitUntil("both rows gone", () -> list.getChildCount() == 2);
        // Neither remaining row may be one of the local drafts, which show the not-uploaded text
        // where a time would be.
        assertFalse(row(list, 0).contains("未上传") || row(list, 1).contains("未上传"));
    }

    private static List<Draft> storedDrafts(String serialNumber) {
        Realm realm = Realm.getDefaultInstance();
        // copyFromRealm detaches the results, so they can still be read after the Realm is closed.
        // If no draft has the serial number, the list is empty.
        List<Draft> drafts = realm.copyFromRealm(realm.where(Draft.class).equalTo("serialNumber", serialNumber).findAll());
        realm.close();
        return drafts;
    }
}
