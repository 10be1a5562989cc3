package com.tormero.anlvassistant.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.host.ShadowSceneCamera;
import com.tormero.anlvassistant.host.server.AlServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** Shared setup of the check and scan tests: fresh server, login through LoginActivity, scene pictures. */
final class CheckFlowSupport {

    private CheckFlowSupport() {
    }

    /** Fresh server, the app's config as the splash screen loads it, camera and storage granted, nobody logged in. */
    static void start() {
        AlServer.stop();
        AlServer.start();
        AlApplication.setCurrentUser(null);
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(((AlApplication) app).initConfig());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the device plays any sound it is given (the scanner's beep); Robolectric wants to be told
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** Logs in with phone and password on the login screen and waits for the server's answer. */
    static void login(String phone, String password) {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        login.phoneText.setText(phone);
        login.inputText.setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(() -> AlApplication.getCurrentUser() != null);
        assertNotNull(AlApplication.getCurrentUser());
    }

    /** Runs the main looper until the condition holds (requests run on RxJava's io thread), up to 20 s. */
    static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 20000);
    }

    static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > deadline) return;
            pause(20);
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

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Makes the camera see a w x h picture: left half red, right half blue, with the QR code of
     * qrText in the middle when one is given (PNG then, else JPEG).
     */
    static File scene(File dir, int w, int h, String qrText) throws Exception {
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
}
