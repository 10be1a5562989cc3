package com.tormero.anlvassistant.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** The main screen's scan entry: the scanner reads the QR code the camera sees, then the check photo or the manual entry. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeScanTest {

    @Before
    public void setUp() {
        CheckFlowSupport.start();
        CheckFlowSupport.login("13800000001", "Passw0rd1");
    }

    /** Points the camera at a QR code of text, opens the scanner from the main screen, lets its surface come up, waits for the code. */
    private static ScanQrCodeActivity_ scan(String text) throws Exception {
        CheckFlowSupport.scene(RuntimeEnvironment.getApplication().getCacheDir(), 800, 600, text);
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.scanQrLayout).performClick();
        Intent next = CheckFlowSupport.next(main).intent;
        assertEquals(ScanQrCodeActivity_.class.getName(), next.getComponent().getClassName());
        ScanQrCodeActivity_ scanner = Robolectric.buildActivity(ScanQrCodeActivity_.class, next).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.findViewById(R.id.scanSurfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        CheckFlowSupport.waitFor(() -> scanner.isFinishing() || shadowOf(scanner).peekNextStartedActivityForResult() != null);
        return scanner;
    }

    @Test
    public void checkPhotoForScannedCodeIsShotPreviewedAndUploaded() throws Exception {
        ScanQrCodeActivity_ scanner = scan("{\"serialNumber\":\"SN20240001\",\"hotelCode\":\"1001\",\"type\":2}");
        ShadowActivity.IntentForResult cameraIntent = CheckFlowSupport.next(scanner);
        assertEquals(TakePhotoActivity_.class.getName(), cameraIntent.intent.getComponent().getClassName());
        assertEquals(3, cameraIntent.intent.getIntExtra("activity_type", 0));
        assertEquals("SN20240001", cameraIntent.intent.getStringExtra("serialNumber"));
        assertEquals("1001", AppState.getQrCodeData().getHotelCode());

        CheckFlowSupport.scene(RuntimeEnvironment.getApplication().getCacheDir(), 1920, 1080, null);
        TakePhotoActivity_ camera = Robolectric.buildActivity(TakePhotoActivity_.class, cameraIntent.intent).setup().get();
        CheckFlowSupport.pause(310);
        camera.findViewById(R.id.takePhotoBtn).performClick();
        CheckFlowSupport.waitFor(() -> shadowOf(camera).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult previewIntent = CheckFlowSupport.next(camera);
        assertEquals(RzhyPreviewActivity_.class.getName(), previewIntent.intent.getComponent().getClassName());
        assertEquals("SN20240001", previewIntent.intent.getStringExtra("serialNumber"));
        String path = previewIntent.intent.getStringExtra("filePath");

        RzhyPreviewActivity_ preview = Robolectric.buildActivity(RzhyPreviewActivity_.class, previewIntent.intent).setup().get();
        assertNotNull(((ImageView) preview.findViewById(R.id.fullPhotoView)).getDrawable());
        preview.findViewById(R.id.right_btn_actionbar).performClick();
        CheckFlowSupport.waitFor(() -> shadowOf(preview).peekNextStartedActivityForResult() != null);

        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> records = AlServer.records();
        assertEquals(1, records.size());
        assertEquals("checkPhoto", records.get(0).get("kind"));
        assertEquals("SN20240001", records.get(0).get("serialNumber"));
        assertEquals("1001", records.get(0).get("hotelCode"));
        Map<String, Object> file = AlServer.files().get(AlServer.files().size() - 1);
        assertEquals("checkPhoto", file.get("kind"));
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), (byte[]) file.get("data"));
        Intent home = CheckFlowSupport.next(preview).intent;
        assertEquals(MainActivity_.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void manualEntryForScannedCodeSendsFieldsWithTheCodesSerialNumber() throws Exception {
        ScanQrCodeActivity_ scanner = scan("{\"serialNumber\":\"SN20240002\",\"hotelCode\":\"1001\",\"type\":3}");
        ShadowActivity.IntentForResult entryIntent = CheckFlowSupport.next(scanner);
        assertEquals(SjlrActivity_.class.getName(), entryIntent.intent.getComponent().getClassName());
        assertEquals("SN20240002", entryIntent.intent.getStringExtra("serialNumber"));

        SjlrActivity_ entry = Robolectric.buildActivity(SjlrActivity_.class, entryIntent.intent).setup().get();
        entry.findViewById(R.id.submitBtn).performClick();
        assertEquals("未填写任何内容", ShadowToast.getTextOfLatestToast());
        ((EditText) entry.findViewById(R.id.nameText)).setText(" 刘洋 ");
        ((EditText) entry.findViewById(R.id.addressText)).setText("深圳市福田区");
        entry.findViewById(R.id.submitBtn).performClick();
        CheckFlowSupport.waitFor(entry::isFinishing);

        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> records = AlServer.records();
        assertEquals(1, records.size());
        assertEquals("content", records.get(0).get("kind"));
        assertEquals("SN20240002", records.get(0).get("serialNumber"));
        assertEquals("1001", records.get(0).get("hotelCode"));
        assertEquals("刘洋", records.get(0).get("name"));
        Map<?, ?> content = (Map<?, ?>) records.get(0).get("certificateContent");
        assertEquals("深圳市福田区", content.get("address"));
        assertEquals("", content.get("remark"));

        shadowOf(scanner).receiveResult(entryIntent.intent, shadowOf(entry).getResultCode(), null);
        assertFalse(scanner.isFinishing());
    }

    // ---- rule: the QR code's JSON ----

    @Test
    public void codesWithoutSerialHotelOrKnownTypeAreRefused() throws Exception {
        String[] codes = {
                "https://example.com/not-json",
                "{\"serialNumber\":\"SN20240003\",\"type\":2}",
                "{\"serialNumber\":\"\",\"hotelCode\":\"1001\",\"type\":3}",
                "{\"serialNumber\":\"SN20240004\",\"hotelCode\":\"1001\",\"type\":4}",
        };
        for (String code : codes) {
            ShadowToast.reset();
            ScanQrCodeActivity_ scanner = scan(code);
            assertTrue(code, scanner.isFinishing());
            assertEquals(code, "无法识别此二维码", ShadowToast.getTextOfLatestToast());
            assertEquals(code, null, CheckFlowSupport.next(scanner));
        }
    }
}
