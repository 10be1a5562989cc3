/*
 * Drives the draft editor (DraftActivity) opened from a draft box row, through Robolectric against
 * the test server. The box and its list are kept in fields: openBoxWith has to run first, and
 * openRow and returnToBox work on what it stored. Each test seeds drafts, opens the box, taps a
 * row to start the editor for a result and builds the editor from the captured intent. The tests
 * check how photos download and are reused, form filling and locking, how fields change with the
 * traveller type, the date picker, the photo viewer, and saving. Saving is covered as an update,
 * as an unchanged draft, as a first upload and as a server error.
 */
package com.tormero.anlvassistant.activity;

import static com.tormero.anlvassistant.activity.TestSupport.addServerDraft;
import static com.tormero.anlvassistant.activity.TestSupport.fields;
import static com.tormero.anlvassistant.activity.TestSupport.jpeg;
import static com.tormero.anlvassistant.activity.TestSupport.openBox;
import static com.tormero.anlvassistant.activity.TestSupport.saveLocalDraft;
import static com.tormero.anlvassistant.activity.TestSupport.serverDraft;
import static com.tormero.anlvassistant.activity.TestSupport.serverFile;
import static com.tormero.anlvassistant.activity.TestSupport.shownDialog;
import static com.tormero.anlvassistant.activity.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import com.codbking.widget.DatePickDialog;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.c.AlApi;
import com.tormero.anlvassistant.entity.Draft;
import com.tormero.anlvassistant.entity.PhotoType;
import com.tormero.anlvassistant.host.server.AlServer;
import com.tormero.anlvassistant.service.ApiClient;
import com.tormero.anlvassistant.util.DraftUtils;
import com.tormero.anlvassistant.util.RealmHelper;
import com.tormero.anlvassistant.util.StoragePaths;
import com.tormero.anlvassistant.widget.ItemRemoveRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** The draft editor (DraftActivity), opened from a row of the draft box. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp") // a screen tall enough to show the seeded drafts' rows too
public class DraftEditorTest {

    /**
     * The box and list from the last openBoxWith call, used by openRow and returnToBox.
     */
    private DraftManageActivity_ box;
    private ItemRemoveRecyclerView list;

    @Before
    public void setUp() throws Exception {
        new File(StoragePaths.DRAFT_DIR).mkdirs(); // the app's folder the splash screen makes
        TestSupport.startLoggedIn(TestSupport.CAMERA_PHONE_STORAGE);
    }

    /** The box, opened from the main screen once it lists the given number of drafts, the two seeded ones counted. */
    private void openBoxWith(int drafts) throws Exception {
        box = openBox();
        list = box.findViewById(R.id.removeRecyclerView);
        // The count includes the two drafts the server starts with.
        waitUntil("the drafts listed", () -> list.getChildCount() == drafts);
    }

    /** Tapping the row opens the editor for it (request code 19). */
    private DraftActivity_ openRow(int i) {
        tap(list.getChildAt(i));
        // The row starts the editor for a result, so the intent is taken from the
        // started-for-result record.
        Intent started = shadowOf(box).getNextStartedActivityForResult().intent;
        assertEquals(DraftActivity_.class.getName(), started.getComponent().getClassName());
        // The editor is built separately from the captured intent, because Robolectric does not
        // start it by itself.
        return Robolectric.buildActivity(DraftActivity_.class, started).setup().get();
    }

    private static String text(DraftActivity_ editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    private static boolean shows(DraftActivity_ editor, int id) {
        // A bitmap means the photo was loaded and shown, rather than a placeholder.
        return ((ImageView) editor.findViewById(id)).getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void openingADraftDownloadsItsPhotosOnceAndFillsTheForm() throws Exception {
        Map<String, String> content = fields("赵六", "110101198505056789");
        content.put("gender", "女");
        content.put("nation", "汉");
        content.put("birthTime", "1985-05-05");
        content.put("address", "北京市东城区");
        content.put("collectionType", "200");
        String id = addServerDraft(content, "certificatePhoto", "otherPhoto", "headPhoto");
        openBoxWith(3);

        DraftActivity_ editor = openRow(0);
        // The three photos load asynchronously, so this polls until all three image views hold
        // bitmaps.
        waitUntil("the photos shown", () -> shows(editor, R.id.certificateImage) && shows(editor, R.id.additionalImage)
                && shows(editor, R.id.headImage));
        // The progress dialog must be closed once every photo is in.
        assertFalse(editor.dialog.isShowing());
        Draft draft = (Draft) editor.getIntent().getSerializableExtra("data");
        List<?> fileIds = (List<?>) serverDraft(id).get("photoFileIds");
        // The file ids are in the order the photos were added: certificate, then other, then head.
        // So each saved file must match the server file at the same index.
        assertArrayEquals(serverFile(fileIds.get(0)), Files.readAllBytes(draftPhoto(draft, PhotoType.CERTIFICATE).toPath()));
        assertArrayEquals(serverFile(fileIds.get(1)), Files.readAllBytes(draftPhoto(draft, PhotoType.OTHER).toPath()));
        assertArrayEquals(serverFile(fileIds.get(2)), Files.readAllBytes(draftPhoto(draft, PhotoType.HEAD).toPath()));

        assertEquals("赵六", text(editor, R.id.nameEdit));
        assertEquals("110101198505056789", text(editor, R.id.certificateNumberEdit));
        // The gender "女" given in the content selects position 1 of the sex toggle.
        assertEquals(1, ((ToggleSwitch) editor.findViewById(R.id.sexSwitch)).getCheckedTogglePosition());
        assertEquals("汉", text(editor, R.id.nationEdit));
        assertEquals("1985-05-05", text(editor, R.id.birthdayText));
        assertEquals("北京市东城区", text(editor, R.id.addressEdit));
        // collection type 200 locks the identity fields
        for (int locked : new int[]{R.id.certificateNumberEdit, R.id.nameEdit, R.id.sexSwitch, R.id.travellerTypeSwitch,
                R.id.nationEdit, R.id.birthdayText, R.id.addressEdit}) {
            // Collection type 200 makes each of these identity fields disabled. The remark field
            // stays editable.
            assertFalse(editor.findViewById(locked).isEnabled());
        }
        assertTrue(editor.findViewById(R.id.remarkEdit).isEnabled());

        // back and open it again: the photo in the draft's folder is used, not fetched again
        editor.findViewById(R.id.left_btn_actionbar).performClick();
        // The back button finishes the editor.
        assertTrue(editor.isFinishing());
        byte[] kept = jpeg(Color.GREEN);
        // The certificate file is replaced with a green JPEG. If the editor downloaded the photo
        // again, the server's bytes would replace these.
        Files.write(draftPhoto(draft, PhotoType.CERTIFICATE).toPath(), kept);
        DraftActivity_ again = openRow(0);
        waitUntil("the photos shown", () -> shows(again, R.id.certificateImage) && !again.dialog.isShowing());
        // The file still holding the green bytes shows the editor used the photo on disk.
        assertArrayEquals(kept, Files.readAllBytes(draftPhoto(draft, PhotoType.CERTIFICATE).toPath()));
    }

    @Test
    public void aPhotoThatFailsToDownloadStillClosesTheProgress() throws Exception {
        Map<String, String> content = fields("周九", "110101199303031313");
        // The other-photo link points to a photo that does not exist on the server, so that one
        // download fails.
        content.put("otherPhoto", ApiClient.getBaseUrl() + "transferPhoto/photo/missing");
        addServerDraft(content, "certificatePhoto");
        openBoxWith(3);

        DraftActivity_ editor = openRow(0);
        // The failure must show a toast, while the certificate photo still loads and the progress
        // dialog still closes.
        waitUntil("the failure shown", () -> "图片加载失败".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil("the certificate photo shown", () -> shows(editor, R.id.certificateImage));
        assertFalse(editor.dialog.isShowing());
    }

    private static File draftPhoto(Draft draft, PhotoType type) {
        return new File(DraftUtils.getDraftPath(draft, type));
    }

    /** A tap at a user's pace (BaseActivity.isFastDoubleClick drops taps within 300 ms of the last). */
    private static void tap(View view) {
        // TestSupport.tap has to report that the tap was taken; otherwise a quick tap could be
        // dropped without any sign.
        assertTrue(TestSupport.tap(view));
    }

    private static void assertShown(DraftActivity_ editor, int visibility, int... ids) {
        // Each listed view must have exactly the given visibility.
        for (int id : ids) assertEquals(visibility, editor.findViewById(id).getVisibility());
    }

    /** The box's editor closes with its result, which goes back to the box. */
    private void returnToBox(DraftActivity_ editor) {
        // The editor finishes asynchronously after saving, so this polls until it does.
        waitUntil("the editor closed", editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Robolectric does not pass the result between separately built activities, so it is
        // delivered to the box directly.
        shadowOf(box).receiveResult(editor.getIntent(), Activity.RESULT_OK, null);
    }

    @Test
    public void editingAndSavingADraftUploadsItAndReloadsTheBox() throws Exception {
        Map<String, String> content = fields("钱七", "110101199107071111");
        content.put("gender", "男");
        String id = addServerDraft(content, "certificatePhoto");
        openBoxWith(3);
        DraftActivity_ editor = openRow(0);
        waitUntil("the photo shown", () -> shows(editor, R.id.certificateImage) && !editor.dialog.isShowing());

        // the traveller type shows the foreign rows, then the domestic ones again
        ToggleSwitch travellerType = editor.findViewById(R.id.travellerTypeSwitch);
        // Position 1 of the traveller type hides the domestic rows (nation, address, phone) and
        // shows the foreign ones (English names, reception unit, visa number). Position 0 switches
        // them back.
        tap(travellerType.getChildAt(1));
        assertShown(editor, View.GONE, R.id.nationLayout, R.id.addressLayout, R.id.phoneLayout);
        assertShown(editor, View.VISIBLE, R.id.englishSurnameLayout, R.id.englishNameLayout, R.id.receptionUnitLayout,
                R.id.visaNumberLayout);
        tap(travellerType.getChildAt(0));
        assertShown(editor, View.VISIBLE, R.id.nationLayout, R.id.addressLayout, R.id.phoneLayout);
        assertShown(editor, View.GONE, R.id.englishSurnameLayout, R.id.englishNameLayout, R.id.receptionUnitLayout,
                R.id.visaNumberLayout);

        // the birthday comes from the date picker
        tap(editor.findViewById(R.id.birthdayText));
        // Tapping the birthday opens a DatePickDialog, found here as the latest dialog.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof DatePickDialog && picker.isShowing());
        ViewGroup pickerRoot = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((DatePicker) pickerRoot.getChildAt(1)).updateDate(1991, Calendar.JULY, 7);
        // The date is set on the picker, the second child of the dialog's content root. Then the
        // second button of its third child is tapped, which must fill the field as 1991-07-07.
        tap(((ViewGroup) pickerRoot.getChildAt(2)).getChildAt(1));
        assertEquals("1991-07-07", text(editor, R.id.birthdayText));

        // tapping the photo opens the photo viewer on the draft's file
        tap(editor.findViewById(R.id.certificateImage));
        // Tapping the photo starts the photo viewer, and its filepath extra must be this draft's
        // certificate file.
        Intent viewer = shadowOf(editor).getNextStartedActivity();
        assertEquals(BigImageViewerActivity_.class.getName(), viewer.getComponent().getClassName());
        Draft draft = (Draft) editor.getIntent().getSerializableExtra("data");
        assertEquals(DraftUtils.getDraftPath(draft, PhotoType.CERTIFICATE), viewer.getStringExtra("filepath"));

        // saved: uploaded over the existing draft, the editor closes and the box reloads
        ((TextView) editor.findViewById(R.id.nameEdit)).setText("钱七七");
        // Saving must upload over the same server draft by id, close the editor with RESULT_OK and
        // make the box reload showing the new name.
        tap(editor.findViewById(R.id.right_btn_actionbar));
        returnToBox(editor);
        Map<String, Object> stored = serverDraft(id);
        assertTrue(stored.get("content").toString().contains("\"name\":\"钱七七\""));
        assertTrue(stored.get("content").toString().contains("\"birthTime\":\"1991-07-07\""));
        // The reloaded box still has three rows, and the edited draft stays first.
        waitUntil("the box reloaded", () -> list.getChildCount() == 3
                && "钱七七".equals(((TextView) list.getChildAt(0).findViewById(R.id.nameTv)).getText().toString()));
    }

    @Test
    public void savingKeepsUnchangedDraftsAddsNewOnesAndStaysOnAServerError() throws Exception {
        Map<String, String> content = fields("孙八", "110101199208081212");
        content.put("gender", "男");
        String id = addServerDraft(content, "certificatePhoto");
        saveLocalDraft("local-2", "{\"name\":\"周九\",\"gender\":\"男\",\"travellerType\":\"1\"}");
        openBoxWith(4);

        // no change: closes without asking the server
        String modified = (String) serverDraft(id).get("modifyTime");
        DraftActivity_ unchanged = openRow(0);
        waitUntil("the photo shown", () -> !unchanged.dialog.isShowing());
        // When nothing changed, saving still closes with the success toast, but the server's
        // modifyTime stays the same, which shows it was not contacted.
        tap(unchanged.findViewById(R.id.right_btn_actionbar));
        returnToBox(unchanged);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(modified, serverDraft(id).get("modifyTime"));
        waitUntil("the box reloaded", () -> list.getChildCount() == 4);

        // a draft never uploaded is added to the server
        DraftActivity_ added = openRow(3);
        ((TextView) added.findViewById(R.id.nameEdit)).setText("周九九");
        // The local draft at index 3 has no server copy, so saving adds a new draft at the end of
        // the server's list.
        tap(added.findViewById(R.id.right_btn_actionbar));
        returnToBox(added);
        List<Map<String, Object>> drafts = AlServer.drafts();
        assertEquals(6, drafts.size());
        assertTrue(drafts.get(5).get("content").toString().contains("\"name\":\"周九九\""));
        Draft uploaded = storedDraft("local-2");
        // The local record then takes the new server id and is marked uploaded (unUpload 0).
        assertEquals(drafts.get(5).get("id"), uploaded.getId());
        assertEquals(0, uploaded.getUnUpload());

        // a server error (the draft was deleted meanwhile) keeps the editor and shows the message;
        // the draft stays in the local store as not uploaded
        waitUntil("the box reloaded", () -> list.getChildCount() > 2
                && "孙八".equals(((TextView) list.getChildAt(2).findViewById(R.id.nameTv)).getText().toString()));
        // After the reload the seeded-then-edited draft is at index 2. Its server copy is deleted
        // through the API, so the coming save fails.
        DraftActivity_ failing = openRow(2);
        waitUntil("the photo shown", () -> !failing.dialog.isShowing());
        assertTrue(ApiClient.getService(AlApi.class).deleteDraft(id).blockingFirst().isSucc());
        ((TextView) failing.findViewById(R.id.nameEdit)).setText("孙八八");
        // A failed save shows the server's message in a dialog and leaves the editor open.
        tap(failing.findViewById(R.id.right_btn_actionbar));
        waitUntil("the server's message shown", () -> shownDialog("草稿不存在") != null);
        assertFalse(failing.isFinishing());
        Draft kept = storedDraft((String) serverDraft(id).get("serialNumber"));
        // The edit stays in the local store, with the new content and marked as not uploaded (1).
        assertEquals(1, kept.getUnUpload());
        assertTrue(kept.getContent().contains("\"name\":\"孙八八\""));
        // stamped on the 24-hour clock, as the rest of the app stamps times
        long stamped = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(kept.getModifyTime()).getTime();
        // The stamp must parse with HH and fall within 300000 ms (5 minutes) of now. A 12-hour
        // stamp written at 15:00 would read as 03:00, 12 hours off, and fail.
        assertTrue(kept.getModifyTime(), Math.abs(System.currentTimeMillis() - stamped) < 5 * 60 * 1000);
    }

    private static Draft storedDraft(String serialNumber) {
        // This is a linear search over every stored draft, and the first one whose serial number
        // matches is returned.
        for (Draft d : RealmHelper.searchDrafts("")) {
            if (serialNumber.equals(d.getSerialNumber())) return d;
        }
        // Failing loudly here means a missing draft shows up as an assertion error and not as a
        // null.
        throw new AssertionError("no stored draft " + serialNumber);
    }
}
