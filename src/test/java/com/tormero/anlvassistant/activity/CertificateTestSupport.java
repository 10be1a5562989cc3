package com.tormero.anlvassistant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.host.server.AlServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Shared steps of the certificate tests: a logged-in app, scene pictures, waiting, dialogs. */
final class CertificateTestSupport {

    private static final long TIMEOUT_MS = 60_000;

    static final int YES = DialogInterface.BUTTON_POSITIVE;
    static final int NO = DialogInterface.BUTTON_NEGATIVE;

    private CertificateTestSupport() {
    }

    /** Server, label map and permissions as the splash screen leaves them; logs in on the login screen. */
    static void startLoggedIn() {
        AlServer.start();
        AlApplication app = (AlApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.initConfig());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        ((EditText) login.findViewById(R.id.phoneText)).setText("13800000001");
        ((EditText) login.findViewById(R.id.verCodeText)).setText("Passw0rd1");
        login.findViewById(R.id.loginBtn).performClick();
        waitUntil(login::isFinishing);
        assertNotNull(AlApplication.getCurrentUser());
    }

    /**
     * A JPEG of width x height (a gradient with noise, so it is well over 40 KB when large) in dir,
     * with the recognised fields beside it when fields is not null.
     */
    static File scene(File dir, String name, int width, int height, String fields) throws IOException {
        int[] pixels = new int[width * height];
        Random random = new Random(width * 31L + height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int noise = random.nextInt(48);
                pixels[y * width + x] = 0xff000000 | ((x * 200 / width + noise) << 16) | ((y * 200 / height) << 8) | noise * 4;
            }
        }
        File picture = new File(dir, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (fields != null) {
            Files.write(new File(dir, name + ".txt").toPath(), fields.getBytes(StandardCharsets.UTF_8));
        }
        return picture;
    }

    /** Runs the main looper, with short sleeps for other threads, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The app's double-tap guard ignores a second tap within 300 ms. */
    static void pause() {
        try {
            Thread.sleep(320);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity the caller started last, checking its class. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity caller, Class<T> expected) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The message of the latest message dialog (DialogBuilders), or null without one showing. */
    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView text = dialog.findViewById(R.id.dialogMessageText);
        return text.getText().toString();
    }

    /** Presses a button of the latest message dialog. */
    static void answerDialog(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
