package com.tormero.anlvassistant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.c.AlApi;
import com.tormero.anlvassistant.entity.ALResult;
import com.tormero.anlvassistant.entity.Draft;
import com.tormero.anlvassistant.entity.User;
import com.tormero.anlvassistant.host.server.AlServer;
import com.tormero.anlvassistant.service.ApiClient;
import com.tormero.anlvassistant.util.ChannelUtil;
import com.tormero.anlvassistant.util.PasswordEncoder;
import com.tormero.anlvassistant.util.RealmHelper;
import com.tormero.anlvassistant.util.StoragePaths;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Shared setup of the draft tests: a logged-in user, server drafts with photos, waiting. */
final class DraftTestSupport {

    private DraftTestSupport() {
    }

    /**
     * What the splash screen and the login leave behind: the app's config and folders, the
     * permissions the draft entry asks for, and a user logged in through the app's AlApi with the
     * session set as RequestHelper.login sets it.
     */
    static void loginUser() throws Exception {
        AlServer.start();
        AlApplication app = (AlApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.initConfig());
        new File(StoragePaths.DRAFT_DIR).mkdirs();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ALResult<User> res = ApiClient.getService(AlApi.class)
                .loginByPassword("13800000001", PasswordEncoder.encrypt("Passw0rd1"), 1, ChannelUtil.getChannel(app))
                .blockingFirst();
        assertTrue(res.getMessage(), res.isSucc());
        User user = res.getResult();
        user.setSessionId(res.getToken());
        ApiClient.setSessionId(res.getToken());
        AlApplication.setCurrentUser(user);
    }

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

    /**
     * Lets the children's view animations run out and ends them as the next frame would
     * (ViewGroup.finishAnimatingView: the view's onAnimationEnd). Robolectric's legacy graphics
     * (ShadowView) step an animation but draw no frames, so a view never hears that its last
     * animation ended (the SwipeRefreshLayout spinner calls its OnRefreshListener from there).
     */
    static void endViewAnimations(ViewGroup parent) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        onAnimationEnd.setAccessible(true);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            List<Animation> animations = shadowOf(child).getAnimations();
            if (!animations.isEmpty() && animations.get(animations.size() - 1).hasEnded()) {
                shadowOf(child).clearAnimations();
                onAnimationEnd.invoke(child);
            }
        }
    }

    /** The dialog on screen whose message (DialogBuilders' dialogMessageText) is the given one, or null. */
    static Dialog shownDialog(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(R.id.dialogMessageText);
            if (dialog.isShowing() && text != null && message.equals(text.getText().toString())) return dialog;
        }
        return null;
    }

    /** Runs the main looper until the condition holds (requests and Glide run on other threads). */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }
}
