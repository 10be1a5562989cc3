package com.tormero.anlvassistant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.c.AlApi;
import com.tormero.anlvassistant.entity.Draft;
import com.tormero.anlvassistant.host.ShadowSceneCamera;
import com.tormero.anlvassistant.host.server.AlServer;
import com.tormero.anlvassistant.service.ApiClient;
import com.tormero.anlvassistant.util.AppState;
import com.tormero.anlvassistant.util.RealmHelper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Shared setup of the screen tests: a fresh server and app state, the config as the splash loads
 * it, a login through the login screen, waiting for the server, taps at a user's pace, dialogs,
 * camera scenes and server drafts.
 */
final class TestSupport {

    /** A seeded user (stubs/host/resources/anlvserver/users.json). */
    static final String PHONE = "13800000001";
    static final String PASSWORD = "Passw0rd1";

    static final int YES = DialogInterface.BUTTON_POSITIVE;
    static final int NO = DialogInterface.BUTTON_NEGATIVE;

    private static final long TIMEOUT_MS = 60_000;

    private TestSupport() {
    }

    // ---- the app as a new process, the splash and the login leave it ----

    /** A fresh server stand-in; as in a new process: the default server choice, nobody logged in. */
    static void reset() {
        AlServer.stop();
        AlServer.start();
        ApiClient.reinitialize();
        AlApplication.component = ApiClient.getService(AlApi.class);
        AlApplication.setCurrentUser(null);
        ApiClient.setSessionId("");
        AppState.ready = false;
    }

    /** What the splash screen leaves behind: the app's configuration loaded (initConfig). */
    static void afterSplash() {
        assertTrue(((AlApplication) RuntimeEnvironment.getApplication()).initConfig());
    }

    /** The permissions the main screen's capture entries ask for: camera, phone state, storage. */
    static final String[] CAMERA_PHONE_STORAGE = {Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** A new process after the splash, the permissions granted, and the seeded user logged in on the login screen. */
    static void startLoggedIn(String... granted) {
        reset();
        afterSplash();
        if (granted.length > 0) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        logIn(PHONE, PASSWORD);
    }

    /** Opens the login screen, logs in with phone and password, and lets the finished screen go. */
    static void logIn(String phone, String password) {
        ActivityController<LoginActivity_> controller = Robolectric.buildActivity(LoginActivity_.class).setup();
        logIn(controller.get(), phone, password);
        controller.pause().stop().destroy();
    }

    /** Types phone and password into the login screen, taps log in and waits for the user and the screen to close. */
    static void logIn(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.phoneText)).setText(phone);
        ((EditText) login.findViewById(R.id.verCodeText)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        waitUntil("login", () -> AlApplication.getCurrentUser() != null && login.isFinishing());
    }

    // ---- waiting and tapping ----

    /** Idles the main looper, with short sleeps for other threads (RxJava's io, Glide), until the condition holds. */
    static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            sleep(20);
        }
    }

    /** A user's pause between two taps: the screens drop taps less than 300 ms apart (real time). */
    static void pause() {
        sleep(350);
    }

    /** A tap after a user's pause; whether the view had a click listener. */
    static boolean tap(View view) {
        pause();
        return view.performClick();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The next activity started from any screen (Robolectric keeps one list for the app, and a second
     * one for starts with a request code: both are consumed, so they stay in step), or null.
     */
    static ShadowActivity.IntentForResult next(Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        return started;
    }

    /** A finger swiping the list's row left and lifting; the row opens on its delete button. */
    static void swipeOpen(RecyclerView list, int i) {
        View row = list.getChildAt(i);
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        float[] xs = {300, 280, 240, 200, 150};
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int k = 1; k < xs.length; k++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * k, MotionEvent.ACTION_MOVE, xs[k], y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    // ---- dialogs (DialogBuilders' message dialogs) ----

    /** The message of the latest message dialog, or null without one showing. */
    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView text = dialog.findViewById(R.id.dialogMessageText);
        return text.getText().toString();
    }

    /** The text of the view with the id under root. */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Presses a button (YES, NO) of the latest message dialog. */
    static void answerDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog on screen whose message is the given one, or null. */
    static Dialog shownDialog(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(R.id.dialogMessageText);
            if (dialog.isShowing() && text != null && message.equals(text.getText().toString())) return dialog;
        }
        return null;
    }

    // ---- what the camera sees (ShadowSceneCamera) ----

    /**
     * Makes the camera see a w x h picture: left half red, right half blue, with the QR code of
     * qrText in the middle when one is given (PNG then, else JPEG).
     */
    static File cameraScene(File dir, int w, int h, String qrText) throws Exception {
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) pixels[i] = (i % w) < w / 2 ? Color.RED : Color.BLUE;
        if (qrText != null) {
            int size = Math.min(w, h) * 3 / 4;
            BitMatrix m = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, size, size,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[((h - size) / 2 + y) * w + (w - size) / 2 + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
        }
        Bitmap scene = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        File file = new File(dir, qrText == null ? "scene.jpg" : "scene.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            scene.compress(qrText == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 95, out);
        }
        System.setProperty(ShadowSceneCamera.SCENE_PROPERTY, file.getAbsolutePath());
        return file;
    }

    // ---- drafts ----

    /** Main screen's draft entry → the box, as the user opens it. */
    static DraftManageActivity_ openBox() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.draftLayout).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DraftManageActivity_.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(DraftManageActivity_.class, started).setup().get();
    }

    static Map<String, String> fields(String name, String number) {
        Map<String, String> m = new HashMap<>();
        m.put("name", name);
        m.put("certificateNumber", number);
        m.put("travellerType", "1");
        return m;
    }

    /** A small JPEG of one colour, as the camera would leave it. */
    static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * A draft of type 1 made on the server (multipart transferPhoto/addDraft with the session
     * cookie): the fields go into its content, each photo under its part name. Returns its id.
     */
    static String addServerDraft(Map<String, String> fields, String... photoParts) throws Exception {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", "1");
        for (Map.Entry<String, String> field : fields.entrySet()) {
            body.addFormDataPart(field.getKey(), field.getValue());
        }
        int color = 0xFF3366CC;
        for (String part : photoParts) {
            body.addFormDataPart(part, part + ".jpg",
                    RequestBody.create(MediaType.parse("image/jpeg"), jpeg(color += 0x202020)));
        }
        Request request = new Request.Builder().url(ApiClient.getBaseUrl() + "transferPhoto/addDraft")
                .header("Cookie", "JSESSIONID=" + ApiClient.sessionId).post(body.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONObject json = new JSONObject(response.body().string());
            assertTrue(json.toString(), json.getBoolean("succ"));
            return json.getJSONObject("result").getString("id");
        }
    }

    /** A draft the editor kept locally and never uploaded (no id), from long ago. */
    static Draft saveLocalDraft(String serialNumber, String content) {
        Draft local = new Draft();
        local.setSerialNumber(serialNumber);
        local.setType(1);
        local.setEffectiveMark(1);
        local.setUnUpload(1);
        local.setCreateTime("2000-01-01 09:00:00");
        local.setContent(content);
        RealmHelper.saveDraftAsync(local, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        return local;
    }

    /** The server's copy of a draft, by id. */
    static Map<String, Object> serverDraft(String id) {
        for (Map<String, Object> draft : AlServer.drafts()) {
            if (id.equals(draft.get("id"))) return draft;
        }
        throw new AssertionError("no draft " + id + " on the server");
    }

    /** The bytes the server stored under a file id. */
    static byte[] serverFile(Object id) {
        for (Map<String, Object> file : AlServer.files()) {
            if (id.equals(file.get("id"))) return (byte[]) file.get("data");
        }
        throw new AssertionError("no file " + id + " on the server");
    }
}
