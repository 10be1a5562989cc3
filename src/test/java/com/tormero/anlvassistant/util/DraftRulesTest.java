/*
 * Checks the draft rules that RealmHelper and DraftUtils provide. Each save goes through the async
 * Realm calls and then idles the main looper so the work and its callbacks finish before the
 * asserts. stored copies every Draft out of Realm to read what actually persisted. The tests cover
 * search order and matching, storing drafts synced from the server, deleting by serial, draft
 * photo folders and the cleaning of orphans, and building the upload parameter map from a draft's
 * JSON content.
 */
package com.tormero.anlvassistant.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tormero.anlvassistant.entity.Draft;
import com.tormero.anlvassistant.entity.PhotoType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules the draft box and editor rest on: RealmHelper's draft queries, DraftUtils. */
@RunWith(RobolectricTestRunner.class)
public class DraftRulesTest {

    @Before
    public void setUp() {
        // Creates the draft root so that the file operations below have a parent to work in.
        new File(StoragePaths.DRAFT_DIR).mkdirs();
    }

    private static Draft draft(String serial, String id, int type, int effective, String createTime, String content) {
        Draft d = new Draft();
        d.setSerialNumber(serial);
        d.setId(id);
        d.setType(type);
        d.setEffectiveMark(effective);
        d.setCreateTime(createTime);
        d.setContent(content);
        return d;
    }

    private static void save(Draft... drafts) {
        // Null callbacks: these saves only set up state. The idle afterwards lets them complete.
        for (Draft d : drafts) RealmHelper.saveDraftAsync(d, null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> serials(List<Draft> drafts) {
        List<String> serials = new ArrayList<>();
        for (Draft d : drafts) serials.add(d.getSerialNumber());
        return serials;
    }

    private static List<Draft> stored() {
        Realm realm = Realm.getDefaultInstance();
        // copyFromRealm detaches the results, since Realm objects cannot be read once the instance
        // is closed.
        List<Draft> drafts = realm.copyFromRealm(realm.where(Draft.class).findAll());
        realm.close();
        return drafts;
    }

    @Test
    public void searchListsEffectiveDraftsNewestFirstMatchingTheKeywordInAnyCase() throws Exception {
        // "deleted" has effective mark 0, so no search may return it, even though its content
        // matches "smith".
        save(draft("morning", "D1", 1, 1, "2026-12-18 09:30:00", "{\"englishSurname\":\"Smith\"}"),
                draft("afternoon", "D2", 1, 1, "2026-12-18 14:05:00", "{\"name\":\"张三\"}"),
                draft("deleted", "D3", 1, 0, "2026-12-18 15:00:00", "{\"englishSurname\":\"smith\"}"));

        // afternoon times on the 24-hour clock sort after the morning
        assertEquals(Arrays.asList("afternoon", "morning"), serials(RealmHelper.searchDrafts("")));
        // "SMITH" finds the content "Smith", so the keyword is matched in the JSON content without
        // regard to case.
        assertEquals(Arrays.asList("morning"), serials(RealmHelper.searchDrafts("SMITH")));
        assertEquals(Arrays.asList("afternoon"), serials(RealmHelper.searchDrafts("张")));
        assertTrue(RealmHelper.searchDrafts("李").isEmpty());
        // the box asks the server for what changed within the last week
        long weekAgo = System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000;
        long from = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(RealmHelper.getWeekAgoTime()).getTime();
        assertTrue(Math.abs(from - weekAgo) < 5000);
    }

    @Test
    public void syncedDraftsKeepOnlyUploadableOnesOverTheirLocalCopiesAndDeleteBySerial() {
        // Local s1 with the old content, which the synced copy must replace.
        save(draft("s1", "D1", 1, 1, "2026-12-18 09:00:00", "{\"name\":\"old\"}"));
        int[] outcomes = new int[1];
        // Of the two synced drafts, only s1 (type 1) ends up stored: s2 (type 2) is dropped. The
        // success callback counts calls, and any error fails the test.
        RealmHelper.saveUploadableDraftsAsync(Arrays.asList(
                        draft("s1", "D1", 1, 1, "2026-12-18 09:00:00", "{\"name\":\"new\"}"),
                        draft("s2", "D2", 2, 1, "2026-12-18 10:00:00", "{}")),
                () -> outcomes[0]++, error -> { throw new AssertionError(error); });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, outcomes[0]);
        List<Draft> drafts = stored();
        assertEquals(Arrays.asList("s1"), serials(drafts));
        assertEquals("{\"name\":\"new\"}", drafts.get(0).getContent());

        // Only the serial is set, so deletion is found by serial number alone.
        RealmHelper.deleteDraftAsync(draft("s1", null, 1, 1, null, null), () -> outcomes[0]++, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, outcomes[0]);
        assertTrue(stored().isEmpty());
    }

    @Test
    public void draftFoldersAreKeptWhileTheDraftIsEffectiveAndOrphansAreCleaned() throws Exception {
        Draft effective = draft("kept", "D1", 1, 1, "2026-12-18 09:00:00", "{}");
        Draft deleted = draft("gone", "D2", 1, 0, "2026-12-18 09:00:00", "{}");
        // getDraftPath gives DRAFT_DIR + serial + "/" + the photo type name and creates the
        // serial's folder.
        File keptPhoto = new File(DraftUtils.getDraftPath(effective, PhotoType.HEAD));
        assertEquals(StoragePaths.DRAFT_DIR + "kept/HEAD", keptPhoto.getPath());
        assertTrue(keptPhoto.getParentFile().isDirectory());
        assertTrue(keptPhoto.createNewFile());

        // deleting a draft's files empties its folder; the folder goes once the draft is not effective
        File photo = new File(DraftUtils.getDraftPath(deleted, PhotoType.CERTIFICATE));
        assertTrue(photo.createNewFile());
        // While the mark is 1, deleteDraft removes the files but keeps the folder. After the mark
        // is reset to 0, the second call removes the folder.
        deleted.setEffectiveMark(1);
        DraftUtils.deleteDraft(deleted);
        assertFalse(photo.exists());
        assertTrue(photo.getParentFile().isDirectory());
        deleted.setEffectiveMark(0);
        assertTrue(photo.createNewFile());
        DraftUtils.deleteDraft(deleted);
        assertFalse(photo.getParentFile().exists());

        // orphan cleaning: drafts no longer effective leave the store, folders without an
        // effective draft go, an effective draft keeps its photos
        save(effective, deleted);
        // Puts a file back in gone's folder and adds a "stray" folder with no draft, so that
        // cleaning has both kinds of orphan.
        assertTrue(new File(DraftUtils.getDraftPath(deleted, PhotoType.OTHER)).createNewFile());
        assertTrue(new File(StoragePaths.DRAFT_DIR + "stray").mkdir());
        // Cleaning is async in part, so the looper is idled before checking the store and the
        // folders.
        DraftUtils.cleanOrphanDrafts();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("kept"), serials(stored()));
        assertTrue(keptPhoto.exists());
        assertFalse(new File(StoragePaths.DRAFT_DIR + "gone").exists());
        assertFalse(new File(StoragePaths.DRAFT_DIR + "stray").exists());
    }

    @Test
    public void theUploadMapTakesTheIdWhenSetAndEveryFieldFromTheContent() {
        Map<String, String> params = new HashMap<>();
        // A stale name is set first to show that the content overwrites what is already in the
        // map.
        params.put("name", "stale");
        // The null remark becomes "" and headPhoto is not an upload field. Fields missing from the
        // content, such as certificateNumber, are filled with "", for 17 entries in all, id and
        // type included.
        Draft existing = draft("s1", "D7", 1, 1, null,
                "{\"name\":\"张三\",\"gender\":\"男\",\"travellerType\":\"1\",\"remark\":null,\"headPhoto\":\"x\"}");
        DraftUtils.fillDraftParams(existing, params);
        assertEquals("D7", params.get("id"));
        assertEquals("1", params.get("type"));
        assertEquals("张三", params.get("name"));
        assertEquals("男", params.get("gender"));
        assertEquals("1", params.get("travellerType"));
        assertEquals("", params.get("remark"));
        assertEquals("", params.get("certificateNumber"));
        assertFalse(params.containsKey("headPhoto"));
        assertEquals(17, params.size());
        assertFalse(DraftUtils.isNewDraft(existing));

        // a draft never uploaded has no id to send: addDraft, not updateDraftNoPhoto
        for (String noId : new String[]{null, ""}) {
            Draft fresh = draft("s2", noId, 1, 1, null, "{}");
            Map<String, String> args = new HashMap<>();
            DraftUtils.fillDraftParams(fresh, args);
            assertFalse(args.containsKey("id"));
            assertEquals("", args.get("name"));
            assertTrue(DraftUtils.isNewDraft(fresh));
        }
        // The literal string "null" is treated as no id as well.
        assertTrue(DraftUtils.isNewDraft(draft("s3", "null", 1, 1, null, "{}")));
    }
}
