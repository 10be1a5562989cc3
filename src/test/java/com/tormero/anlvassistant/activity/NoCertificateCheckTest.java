/*
 * Runs the no-certificate check end to end under Robolectric. The main screen opens the guest
 * screen, which checks the name and ID number and opens the camera for a live photo. The
 * verification screen then submits the photo to the test server and polls until it starts a result
 * screen. Robolectric only records started activities, so the helpers build each next screen from
 * the intent the previous one started and hand results back with receiveResult. The tests read
 * AppState, the anlv_assistant prefs and AlServer's verifications and records to see what each
 * step kept or sent. The last tests check a parcel round trip, where the progress ring draws its
 * percent, and the sizes the camera screen saves.
 */
package com.tormero.anlvassistant.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.entity.Verification;
import com.tormero.anlvassistant.host.server.AlServer;
import com.tormero.anlvassistant.util.AppState;
import com.tormero.anlvassistant.util.SharedPrefs;
import com.tormero.anlvassistant.view.RoundProgressBar;
import com.tormero.anlvassistant.widget.RoundProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** Check without a certificate, from the main screen's entry: guest, live photo, verification, result and audit. */
@RunWith(RobolectricTestRunner.class)
public class NoCertificateCheckTest {

    /**
     * The guest's name as the server's register holds it. A test that pairs another name with
     * NUMBER gets a failed check instead of a pass.
     */
    private static final String NAME = "王芳";
    private static final String NUMBER = "440304198503151231"; // 王芳's number in the server's register

    /**
     * Each test starts logged in with the camera, phone and storage permissions, and with a
     * 1920x1080 camera scene that holds no QR text, so both camera screens have a picture to
     * shoot.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startLoggedIn(TestSupport.CAMERA_PHONE_STORAGE);
        TestSupport.cameraScene(RuntimeEnvironment.getApplication().getCacheDir(), 1920, 1080, null);
    }

    /**
     * Clicks the main screen's no-certificate entry and waits in case the start comes after the
     * click. It then builds the guest screen from the very intent the main screen started, so the
     * screen sees the same extras.
     */
    private static Wzhy1Activity_ guestScreen() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.noCertificateVerifyLayout).performClick();
        TestSupport.waitUntil("the guest screen", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent next = TestSupport.next(main).intent;
        assertEquals(Wzhy1Activity_.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(Wzhy1Activity_.class, next).setup().get();
    }

    /**
     * Fills both fields and taps next. It returns what step 1 started for a result, or null when
     * it started nothing, which is how a refused entry shows.
     */
    private static ShadowActivity.IntentForResult enterGuest(Wzhy1Activity_ step1, String name, String number) {
        ((EditText) step1.findViewById(R.id.nameText)).setText(name);
        ((EditText) step1.findViewById(R.id.certificateText)).setText(number);
        TestSupport.tap(step1.findViewById(R.id.nextBtn));
        return TestSupport.next(step1);
    }

    /**
     * The camera screen finishes once the shot is saved, so isFinishing marks the end of the shot.
     * The result code and the result intent are then read from its shadow.
     */
    private static TakePhotoActivity_ shoot(TakePhotoActivity_ camera) {
        TestSupport.tap(camera.findViewById(R.id.takePhotoBtn));
        TestSupport.waitUntil("the shot", camera::isFinishing);
        return camera;
    }

    /** Step 1 with the name and the register's number, the live photo, and the verification screen it leads to. */
    private static Wzhy3Activity_ verificationScreen(Wzhy1Activity_ step1, String name) {
        ShadowActivity.IntentForResult cameraIntent = enterGuest(step1, name, NUMBER);
        TakePhotoActivity_ camera = shoot(Robolectric.buildActivity(TakePhotoActivity_.class, cameraIntent.intent).setup().get());
        // Hands the camera's result back to step 1 as Android would on return. Step 1 starts the
        // verification screen only after it gets this result.
        shadowOf(step1).receiveResult(cameraIntent.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        ShadowActivity.IntentForResult verify = TestSupport.next(step1);
        assertEquals(Wzhy3Activity_.class.getName(), verify.intent.getComponent().getClassName());
        return Robolectric.buildActivity(Wzhy3Activity_.class, verify.intent).setup().get();
    }

    /** Taps "查验" and waits for the server's answer to the submission: the round progress dialog shows. */
    private static Dialog submit(Wzhy3Activity_ verify) {
        TestSupport.tap(verify.findViewById(R.id.right_btn_actionbar));
        // The test polls on the type of the latest dialog, because other dialogs, such as the main
        // screen's update offer, may already be the latest.
        TestSupport.waitUntil("the submission", () -> ShadowDialog.getLatestDialog() instanceof RoundProgressDialog);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof RoundProgressDialog);
        assertTrue(progress.isShowing());
        return progress;
    }

    /** Waits (the code's own ticks of one second, the first poll at the tenth) for the result screen. */
    private static ShadowActivity.IntentForResult awaitResult(Wzhy3Activity_ verify) {
        TestSupport.waitUntil("the result screen", () -> shadowOf(verify).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult result = TestSupport.next(verify);
        assertNotNull("no result screen", result);
        assertEquals(Wzhy4Activity_.class.getName(), result.intent.getComponent().getClassName());
        // Request code 5 lets the verification screen tell the result screen's answer apart when
        // the tests feed it back through receiveResult.
        assertEquals(5, result.requestCode);
        return result;
    }

    /**
     * Reads the activity's private camera field. After a switch this returns the newly opened
     * Camera, so the old shadow can still be checked for release.
     */
    private static Camera cameraOf(TakePhotoActivity activity) {
        return ReflectionHelpers.getField(activity, "camera");
    }

    @Test
    public void enterGuestChecksNameAndIdNumberThenOpensCamera() {
        Wzhy1Activity_ step1 = guestScreen();

        // An empty name is refused with a toast, and the camera is not started.
        assertNull(enterGuest(step1, "", NUMBER));
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        // This is NUMBER with its last digit changed from 1 to 2, so only the check digit fails.
        assertNull(enterGuest(step1, NAME, "440304198503151232"));
        assertEquals("身份证号校验位不正确，请核对", ShadowToast.getTextOfLatestToast());

        ShadowActivity.IntentForResult camera = enterGuest(step1, NAME, NUMBER);
        assertEquals(TakePhotoActivity_.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(1, camera.intent.getIntExtra("activity_type", 0));
        assertEquals(1, camera.requestCode);
        // The accepted name and number are kept in AppState under the front and back image path
        // slots, where the later screens read them.
        assertEquals(NAME, AppState.getFrontImagePath());
        assertEquals(NUMBER, AppState.getBackImagePath());
    }

    @Test
    public void livePhotoPreviewSwitchShotComesBackToVerification() {
        Wzhy1Activity_ step1 = guestScreen();
        ShadowActivity.IntentForResult cameraIntent = enterGuest(step1, NAME, NUMBER);
        TakePhotoActivity_ camera = Robolectric.buildActivity(TakePhotoActivity_.class, cameraIntent.intent).setup().get();

        // The camera opened first is id 0. It previews into the screen's SurfaceView, turned 90
        // degrees for a portrait screen.
        ShadowCamera back = Shadow.extract(cameraOf(camera));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(back.isPreviewing());
        assertSame(((SurfaceView) camera.findViewById(R.id.surfaceView)).getHolder(), back.getPreviewDisplay());
        assertEquals(90, back.getDisplayOrientation());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.viewfinder).getVisibility());

        // Each switch releases the open camera before opening the other one. It also stores the
        // chosen id under camera_pos.
        TestSupport.tap(camera.findViewById(R.id.switchCameraBtn));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(back.isReleased());
        assertTrue(((ShadowCamera) Shadow.extract(cameraOf(camera))).isPreviewing());
        // The readInt defaults are the opposite of the expected ids, so these checks fail if
        // nothing was written.
        assertEquals(1, new SharedPrefs("anlv_assistant").readInt("camera_pos", 0));
        TestSupport.tap(camera.findViewById(R.id.switchCameraBtn));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(0, new SharedPrefs("anlv_assistant").readInt("camera_pos", 1));

        shoot(camera);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        String path = shadowOf(camera).getResultIntent().getStringExtra("filePath");
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // Decoding only the bounds gives the saved width and height without loading the pixels.
        BitmapFactory.decodeFile(path, size);
        assertTrue("upright like the frame: " + size.outWidth + "x" + size.outHeight, size.outWidth < size.outHeight);

        // Step 1 keeps the photo path in AppState and starts the verification screen with request
        // code 4.
        shadowOf(step1).receiveResult(cameraIntent.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        assertEquals(path, AppState.getPortraitImagePath());
        ShadowActivity.IntentForResult verify = TestSupport.next(step1);
        assertEquals(Wzhy3Activity_.class.getName(), verify.intent.getComponent().getClassName());
        assertEquals(4, verify.requestCode);
    }

    @Test
    public void verifySubmitsAndPollsUntilServerDecides() throws Exception {
        Wzhy3Activity_ verify = verificationScreen(guestScreen(), NAME);
        assertEquals(NAME, ((EditText) verify.findViewById(R.id.nameText)).getText().toString());
        assertEquals(NUMBER, ((EditText) verify.findViewById(R.id.certificateText)).getText().toString());
        assertNotNull(((ImageView) verify.findViewById(R.id.headPhoto)).getDrawable());

        // The first verification the server got carries the typed name, the number and the
        // uploaded photo's file id.
        Dialog progress = submit(verify);
        Map<String, Object> sent = AlServer.verifications().get(0);
        assertEquals(NAME, sent.get("name"));
        assertEquals(NUMBER, sent.get("certificateNumber"));
        assertEquals(0, sent.get("verificateResult")); // not asked for yet
        byte[] photo = Files.readAllBytes(new File(AppState.getPortraitImagePath()).toPath());
        // The uploaded check photo must match the live photo file byte for byte. It is fetched
        // from the server by the file id the submission stored.
        assertArrayEquals(photo, TestSupport.serverFile(sent.get("checkPhotoFileId")));

        // The result screen gets the Verification in its result extra. The matching id ties it to
        // the submission. Result 1 with the server's message is a pass, which the server's copy
        // now shows too.
        Verification result = (Verification) awaitResult(verify).intent.getExtras().get("result");
        assertEquals(sent.get("id"), result.getId());
        assertEquals(1, (int) result.getVerificateResult());
        assertEquals("查验通过", result.getVerificateMessage());
        assertEquals(1, AlServer.verifications().get(0).get("verificateResult"));
        // The progress dialog is dismissed by the time the result screen is started.
        assertFalse(progress.isShowing());
    }

    @Test
    public void passOnResultScreenChecksGuestInAndClosesTheFlow() {
        Wzhy1Activity_ step1 = guestScreen();
        Wzhy3Activity_ verify = verificationScreen(step1, NAME);
        submit(verify);
        ShadowActivity.IntentForResult resultIntent = awaitResult(verify);

        Wzhy4Activity_ result = Robolectric.buildActivity(Wzhy4Activity_.class, resultIntent.intent).setup().get();
        assertEquals(View.VISIBLE, result.findViewById(R.id.wzhyResultPassLayout).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.wzhyResultFailLayout).getVisibility());
        assertNotNull(((ImageView) result.findViewById(R.id.hyImage)).getDrawable());

        // A pass checks the guest in. The verification gets checkinStatus 1, and the server keeps
        // a single verification record with the guest's number.
        TestSupport.tap(result.findViewById(R.id.passBtn));
        TestSupport.waitUntil("the check-in", result::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> v = AlServer.verifications().get(0);
        assertEquals(1, v.get("checkinStatus"));
        List<Map<String, Object>> records = AlServer.records();
        assertEquals(1, records.size());
        assertEquals("verification", records.get(0).get("kind"));
        assertEquals(NUMBER, records.get(0).get("certificateNumber"));

        // The results are passed back by hand. RESULT_OK from the result screen closes the
        // verification screen, and its result then closes step 1, which ends the flow.
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
        shadowOf(verify).receiveResult(resultIntent.intent, Activity.RESULT_OK, null);
        assertTrue(verify.isFinishing());
        shadowOf(step1).receiveResult(verify.getIntent(), shadowOf(verify).getResultCode(), null);
        assertTrue(step1.isFinishing());
    }

    // ---- rules: the verification result cases ----

    @Test
    public void failedCheckShowsServerMessageAndRejectAfterConfirming() {
        Wzhy3Activity_ verify = verificationScreen(guestScreen(), "陈明"); // the number is 王芳's
        submit(verify);
        ShadowActivity.IntentForResult resultIntent = awaitResult(verify);

        Wzhy4Activity_ result = Robolectric.buildActivity(Wzhy4Activity_.class, resultIntent.intent).setup().get();
        assertEquals(View.VISIBLE, result.findViewById(R.id.wzhyResultFailLayout).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.wzhyResultPassLayout).getVisibility());
        // A failed check shows the server's own message. The retry button stays hidden, because it
        // only shows for a timeout.
        assertEquals("姓名与身份证号不一致", ((TextView) result.findViewById(R.id.wzhyResultMsgText)).getText().toString());
        assertEquals(View.GONE, result.findViewById(R.id.retryBtn).getVisibility());

        TestSupport.tap(result.findViewById(R.id.rejectBtn));
        assertEquals("拒绝办理入住？", TestSupport.dialogMessage());
        assertNull(AlServer.verifications().get(0).get("checkinStatus")); // nothing sent before confirming
        TestSupport.pause(); // reading the question (the code takes the close within 300 ms of the tap for a double tap)
        TestSupport.answerDialog(TestSupport.YES);
        TestSupport.waitUntil("the rejection", result::isFinishing);
        // A rejection sets checkinStatus 2 and, unlike a pass, adds no record.
        assertEquals(2, AlServer.verifications().get(0).get("checkinStatus"));
        assertTrue(AlServer.records().isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
    }

    @Test
    public void timeoutOffersRetryWhichSubmitsAgainAndReeditGoesBackToFirstStep() {
        Wzhy1Activity_ step1 = guestScreen();
        Wzhy3Activity_ verify = verificationScreen(step1, "陈明");
        submit(verify);
        setOnline(false); // the network goes before the first poll: the code gives up at once

        ShadowActivity.IntentForResult timedOut = awaitResult(verify);
        assertEquals(0, AlServer.verifications().get(0).get("verificateResult")); // never asked for
        Wzhy4Activity_ result = Robolectric.buildActivity(Wzhy4Activity_.class, timedOut.intent).setup().get();
        // A timeout shows its own message and offers retry, while re-edit is hidden.
        assertEquals("查验超时，请重新查验", ((TextView) result.findViewById(R.id.wzhyResultMsgText)).getText().toString());
        assertEquals(View.VISIBLE, result.findViewById(R.id.retryBtn).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.reeditBtn).getVisibility());

        setOnline(true);
        TestSupport.tap(result.findViewById(R.id.retryBtn));
        assertTrue(result.isFinishing());
        // Retry finishes the result screen. Its result makes the verification screen submit again,
        // so the server now holds a second verification, this time answered with 2, a failure.
        shadowOf(verify).receiveResult(timedOut.intent, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
        ShadowActivity.IntentForResult failed = awaitResult(verify);
        assertEquals(2, AlServer.verifications().size());
        assertEquals(2, AlServer.verifications().get(1).get("verificateResult"));

        result = Robolectric.buildActivity(Wzhy4Activity_.class, failed.intent).setup().get();
        assertEquals(View.VISIBLE, result.findViewById(R.id.reeditBtn).getVisibility());
        // Re-edit returns RESULT_CANCELED. The verification screen finishes, but step 1 stays open
        // with the name still filled in so it can be corrected.
        TestSupport.tap(result.findViewById(R.id.reeditBtn));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(result).getResultCode());
        shadowOf(verify).receiveResult(failed.intent, Activity.RESULT_CANCELED, shadowOf(result).getResultIntent());
        assertTrue(verify.isFinishing());
        shadowOf(step1).receiveResult(verify.getIntent(), shadowOf(verify).getResultCode(), null);
        assertFalse(step1.isFinishing());
        assertEquals("陈明", ((EditText) step1.findViewById(R.id.nameText)).getText().toString());
    }

    @Test
    public void userWithoutTheRightIsRefused() {
        // 13800000002 may not check without a certificate: the guest screen closes at once
        AlApplication.setCurrentUser(null);
        // Logging in as the second user makes it the current user for the rest of the test.
        TestSupport.logIn("13800000002", "Passw0rd2");
        Wzhy1Activity_ step1 = guestScreen();
        assertTrue(step1.isFinishing());
        assertEquals("您未开通无证查验权限", ShadowToast.getTextOfLatestToast());

        // with a stale local flag the server refuses the check (211): a dialog, then the flow closes
        AlApplication.getCurrentUser().setNoCertificateCheck(1);
        step1 = guestScreen();
        Wzhy3Activity_ verify = verificationScreen(step1, NAME);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog(); // the main screen's update offer
        TestSupport.tap(verify.findViewById(R.id.right_btn_actionbar));
        // This waits for a new alert rather than any alert, because the update offer is already
        // the latest one.
        TestSupport.waitUntil("the server's refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertEquals("您未开通无证查验权限", TestSupport.dialogMessage());
        // The refused check stores nothing on the server and resets the local flag to 0, so the
        // guest screen would refuse at once next time.
        assertTrue(AlServer.verifications().isEmpty());
        assertEquals(0, AlApplication.getCurrentUser().getNoCertificateCheck());
        // Confirming the dialog closes the verification screen, and its result then closes step 1.
        TestSupport.answerDialog(TestSupport.YES);
        assertTrue(verify.isFinishing());
        shadowOf(step1).receiveResult(verify.getIntent(), shadowOf(verify).getResultCode(), null);
        assertTrue(step1.isFinishing());
    }

    @Test
    public void aVerificationWithoutAResultKeepsItsScoreThroughAParcel() {
        Verification pending = new Verification();
        pending.setFaceCheckResult(87.5);
        Parcel parcel = Parcel.obtain();
        pending.writeToParcel(parcel, 0);
        // Rewind before reading, because after the write the position sits past the written data.
        parcel.setDataPosition(0);
        Verification read = Verification.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertNull(read.getVerificateResult());
        assertEquals(87.5, read.getFaceCheckResult(), 0);
    }

    @Test
    public void theRingsPercentIsDrawnInsideItsUpperPart() {
        RoundProgressBar ring = new RoundProgressBar(RuntimeEnvironment.getApplication());
        ring.setTextSize(40);
        ring.setProgress(50);
        // layout gives the view the 200x200 size that draw works from.
        ring.layout(0, 0, 200, 200);
        // A one-element array lets the anonymous Canvas pass the value out, since a captured local
        // can't be reassigned.
        float[] percentY = {-1};
        ring.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if ("50".equals(text)) percentY[0] = y;
            }
        });
        assertTrue("baseline " + percentY[0], percentY[0] >= 0 && percentY[0] <= 150);
    }

    // ---- rule: the crop and turn of the camera screen ----

    @Test
    public void shotIsCroppedToTheFrameAndTurnedUpright() {
        // The 1920x1080 sensor picture is read at the 640x480 preview's scale: 480x270. Upright it is
        // 270 wide and 480 tall; the frame takes 0.7 of the width and 0.5 of the height: 189x240.
        assertEquals("189x240", shot(3, false));
        assertEquals("189x240", shot(3, true)); // the front camera turns it the other way
        // 189x240 scaled by about 1.557 on each side gives 294x374, the same upright shape as the
        // check photo.
        assertEquals("294x374", shot(1, false)); // the live photo is scaled to about 109921 pixels
    }

    /** One shot on a camera screen of the type (3: check photo, 1: live photo); the saved picture's size. */
    private static String shot(int type, boolean front) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakePhotoActivity_.class)
                .putExtra("activity_type", type).putExtra("serialNumber", "SN1");
        TakePhotoActivity_ camera = Robolectric.buildActivity(TakePhotoActivity_.class, intent).setup().get();
        if (front) {
            TestSupport.tap(camera.findViewById(R.id.switchCameraBtn));
        }
        TestSupport.tap(camera.findViewById(R.id.takePhotoBtn));
        TestSupport.waitUntil("the saved shot", () -> camera.isFinishing() || shadowOf(camera).peekNextStartedActivityForResult() != null);
        Intent saved = type == 3 ? TestSupport.next(camera).intent : shadowOf(camera).getResultIntent();
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getStringExtra("filePath"), size);
        return size.outWidth + "x" + size.outHeight;
    }

    /**
     * A null active network reads as offline, and online is a connected Wi-Fi network. Both are
     * set through the ConnectivityManager's shadow.
     */
    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(cm).setActiveNetworkInfo(info);
    }
}
