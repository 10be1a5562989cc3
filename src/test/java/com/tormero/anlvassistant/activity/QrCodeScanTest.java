/*
 * Tests the main screen's scan entry under Robolectric. Each test puts a code's text into the
 * camera scene, opens the scanner, calls its surface callbacks by hand and follows where the
 * decoded JSON leads. Type 2 leads to the camera for a check photo, then to a preview that uploads
 * it and returns to the main screen. Type 3 leads to a manual entry form. The QR data kept in
 * AppState, the server's records and its stored files show what each path sent. Codes missing a
 * serial number or hotel code, or with an unknown type, are refused with a toast.
 */
package com.tormero.anlvassistant.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ImageView;

import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.host.server.AlServer;
import com.tormero.anlvassistant.util.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** The main screen's scan entry: the scanner reads the QR code the camera sees, then the check photo or the manual entry. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeScanTest {

    /**
     * The tests start logged in with the camera, phone and storage permissions.
     */
    @Before
    public void setUp() {
        TestSupport.startLoggedIn(TestSupport.CAMERA_PHONE_STORAGE);
        // the device plays any sound it is given (the scanner's beep); Robolectric wants to be told
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** Points the camera at a QR code of text, opens the scanner from the main screen, lets its surface come up, waits for the code. */
    private static ScanQrCodeActivity_ scan(String text) throws Exception {
        // The 800x600 scene carries the code's text for the scanner to read. The check photo test
        // swaps in a larger scene before it shoots.
        TestSupport.cameraScene(RuntimeEnvironment.getApplication().getCacheDir(), 800, 600, text);
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.scanQrLayout).performClick();
        Intent next = TestSupport.next(main).intent;
        assertEquals(ScanQrCodeActivity_.class.getName(), next.getComponent().getClassName());
        ScanQrCodeActivity_ scanner = Robolectric.buildActivity(ScanQrCodeActivity_.class, next).setup().get();
        // Robolectric does not create the surface, so the test calls each registered
        // surfaceCreated callback on the scanner's SurfaceView itself.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.findViewById(R.id.scanSurfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // A refused code finishes the scanner, and an accepted one starts the next screen, so the
        // wait takes either outcome.
        TestSupport.waitUntil("the code read", () -> scanner.isFinishing() || shadowOf(scanner).peekNextStartedActivityForResult() != null);
        return scanner;
    }

    /** The one record the server stored: its kind, the code's serial number and hotel 1001. */
    private static Map<String, Object> onlyRecord(String kind, String serialNumber) {
        // Fails unless exactly one record exists. It checks the record's kind, serial number and
        // hotel 1001, then returns it for further checks.
        List<Map<String, Object>> records = AlServer.records();
        assertEquals(1, records.size());
        assertEquals(kind, records.get(0).get("kind"));
        assertEquals(serialNumber, records.get(0).get("serialNumber"));
        assertEquals("1001", records.get(0).get("hotelCode"));
        return records.get(0);
    }

    @Test
    public void checkPhotoForScannedCodeIsShotPreviewedAndUploaded() throws Exception {
        ScanQrCodeActivity_ scanner = scan("{\"serialNumber\":\"SN20240001\",\"hotelCode\":\"1001\",\"type\":2}");
        ShadowActivity.IntentForResult cameraIntent = TestSupport.next(scanner);
        assertEquals(TakePhotoActivity_.class.getName(), cameraIntent.intent.getComponent().getClassName());
        assertEquals(3, cameraIntent.intent.getIntExtra("activity_type", 0));
        assertEquals("SN20240001", cameraIntent.intent.getStringExtra("serialNumber"));
        // The decoded code is kept in AppState, where its hotel code stays readable after the
        // scanner.
        assertEquals("1001", AppState.getQrCodeData().getHotelCode());

        // The photo itself is shot from a 1920x1080 scene that carries no code.
        TestSupport.cameraScene(RuntimeEnvironment.getApplication().getCacheDir(), 1920, 1080, null);
        TakePhotoActivity_ camera = Robolectric.buildActivity(TakePhotoActivity_.class, cameraIntent.intent).setup().get();
        TestSupport.tap(camera.findViewById(R.id.takePhotoBtn));
        // For a check photo, the camera starts a preview that carries the serial number and the
        // file path instead of returning a result.
        TestSupport.waitUntil("the preview", () -> shadowOf(camera).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult previewIntent = TestSupport.next(camera);
        assertEquals(RzhyPreviewActivity_.class.getName(), previewIntent.intent.getComponent().getClassName());
        assertEquals("SN20240001", previewIntent.intent.getStringExtra("serialNumber"));
        String path = previewIntent.intent.getStringExtra("filePath");

        RzhyPreviewActivity_ preview = Robolectric.buildActivity(RzhyPreviewActivity_.class, previewIntent.intent).setup().get();
        assertNotNull(((ImageView) preview.findViewById(R.id.fullPhotoView)).getDrawable());
        // Submitting uploads the photo. The toast, the record and the stored file are checked once
        // the home screen has been started.
        preview.findViewById(R.id.right_btn_actionbar).performClick();
        TestSupport.waitUntil("the upload", () -> shadowOf(preview).peekNextStartedActivityForResult() != null);

        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        onlyRecord("checkPhoto", "SN20240001");
        // The newest stored file is the upload, and its bytes must equal the shot on disk.
        Map<String, Object> file = AlServer.files().get(AlServer.files().size() - 1);
        assertEquals("checkPhoto", file.get("kind"));
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), (byte[]) file.get("data"));
        Intent home = TestSupport.next(preview).intent;
        assertEquals(MainActivity_.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP returns to the main screen already on the stack and closes the screens above
        // it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void manualEntryForScannedCodeSendsFieldsWithTheCodesSerialNumber() throws Exception {
        ScanQrCodeActivity_ scanner = scan("{\"serialNumber\":\"SN20240002\",\"hotelCode\":\"1001\",\"type\":3}");
        ShadowActivity.IntentForResult entryIntent = TestSupport.next(scanner);
        assertEquals(SjlrActivity_.class.getName(), entryIntent.intent.getComponent().getClassName());
        assertEquals("SN20240002", entryIntent.intent.getStringExtra("serialNumber"));

        SjlrActivity_ entry = Robolectric.buildActivity(SjlrActivity_.class, entryIntent.intent).setup().get();
        entry.findViewById(R.id.submitBtn).performClick();
        // Submitting with every field empty is refused with a toast.
        assertEquals("未填写任何内容", ShadowToast.getTextOfLatestToast());
        ((EditText) entry.findViewById(R.id.nameText)).setText(" 刘洋 ");
        ((EditText) entry.findViewById(R.id.addressText)).setText("深圳市福田区");
        entry.findViewById(R.id.submitBtn).performClick();
        TestSupport.waitUntil("the entry sent", entry::isFinishing);

        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> record = onlyRecord("content", "SN20240002");
        // The name is trimmed, and the other fields go into certificateContent. A remark left
        // untouched is sent as an empty string rather than left out.
        assertEquals("刘洋", record.get("name"));
        Map<?, ?> content = (Map<?, ?>) record.get("certificateContent");
        assertEquals("深圳市福田区", content.get("address"));
        assertEquals("", content.get("remark"));

        // the entry's OK closes the scanner too: the main screen shows, not the same form again
        shadowOf(scanner).receiveResult(entryIntent.intent, shadowOf(entry).getResultCode(), null);
        assertTrue(scanner.isFinishing());
    }

    // ---- rule: the QR code's JSON ----

    @Test
    public void codesWithoutSerialHotelOrKnownTypeAreRefused() throws Exception {
        // The cases are text that isn't JSON, a code without a hotel code, an empty serial number,
        // and type 4, which is neither 2 nor 3.
        String[] codes = {
                "https://example.com/not-json",
                "{\"serialNumber\":\"SN20240003\",\"type\":2}",
                "{\"serialNumber\":\"\",\"hotelCode\":\"1001\",\"type\":3}",
                "{\"serialNumber\":\"SN20240004\",\"hotelCode\":\"1001\",\"type\":4}",
        };
        for (String code : codes) {
            // The reset makes sure each case's toast is its own and not left over from the
            // previous case.
            ShadowToast.reset();
            ScanQrCodeActivity_ scanner = scan(code);
            assertTrue(code, scanner.isFinishing());
            assertEquals(code, "无法识别此二维码", ShadowToast.getTextOfLatestToast());
            // null means the scanner started no next screen.
            assertEquals(code, null, TestSupport.next(scanner));
        }
    }
}
