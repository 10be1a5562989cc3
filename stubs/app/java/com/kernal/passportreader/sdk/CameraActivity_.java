/*
 * Stand-in for com.kernal.passportreader.sdk.CameraActivity_, the capture-and-recognise screen of
 * the kernal passport/ID card OCR SDK (not served by any registry here), with the
 * AndroidAnnotations-style builder the app starts it with:
 *     CameraActivity_.intent(context).extra("nMainId", type).extra("picType", p).startForResult(code)
 *
 * Shooting: the camera "sees" the image file named by the system property anlv.scene. The shot is
 * a copy of that file in the app's picture folder (StoragePaths.ROOT_DIR), named
 * <time>_cut<extension>. If a file <scene base name>_head<extension> lies beside the scene, it is
 * the portrait the SDK cuts from the certificate and is copied as <time>_head<extension>.
 * Without a readable scene nothing is shot and the activity ends with RESULT_CANCELED.
 *
 * Recognising: for a certificate type (nMainId > 0) the fields are read from the text file beside
 * the scene with the same base name and the extension .txt (scene.jpg -> scene.txt). Its format:
 * UTF-8, one field per line written as
 *     label=value
 * where label is the SDK's field label (for example 姓名, 性别, 民族, 出生, 住址, 公民身份号码,
 * 证件号码, 签证种类, 签发次数); the line is split at its first '=', label and value are trimmed,
 * the value may be empty, a later line with the same label replaces an earlier one, and lines
 * without '=' are skipped. Without that file nothing is
 * recognised. The "other certificate" types (nMainId -1 and -2) have no template and are only shot.
 *
 * Result (what the callers read): "pics" = ArrayList<String> holding the shot's path,
 * "recogResult" = the recognised fields as a JSON object of strings (absent when nothing was
 * recognised), "headPic" = the portrait's path (absent without one), with RESULT_OK. For picType 1
 * nobody reads that result (TypeSelectActivity only passes it up to MainActivity, which started it
 * without asking for one), so the screen opens PicSubmitActivity_ itself with these extras and
 * ends with PicSubmitActivity's result code and data.
 */
package com.kernal.passportreader.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tormero.anlvassistant.activity.PicSubmitActivity_;
import com.tormero.anlvassistant.util.FileUtils;
import com.tormero.anlvassistant.util.StoragePaths;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class CameraActivity_ extends Activity {

    public static final String SCENE_PROPERTY = "anlv.scene";

    private static final int PIC_SUBMIT_REQUEST = 1;

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen recreated while PicSubmitActivity is open waits for its result.
        if (savedInstanceState != null) {
            return;
        }

        int nMainId = getIntent().getIntExtra("nMainId", 0);
        int picType = getIntent().getIntExtra("picType", 1);

        String scenePath = System.getProperty(SCENE_PROPERTY);
        File scene = TextUtils.isEmpty(scenePath) ? null : new File(scenePath);
        String picPath = scene != null && scene.isFile() ? shoot(scene, "_cut") : null;
        if (picPath == null) {
            Toast.makeText(this, "拍摄失败，未取得证件图像", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        File headScene = sibling(scene, "_head" + extensionOf(scene.getName()));
        String headPath = headScene.isFile() ? shoot(headScene, "_head") : null;

        Map<String, String> fields = nMainId > 0 ? recognise(sibling(scene, ".txt")) : null;

        Intent data = new Intent();
        ArrayList<String> pics = new ArrayList<>();
        pics.add(picPath);
        data.putStringArrayListExtra("pics", pics);
        if (fields != null) {
            data.putExtra("recogResult", new JSONObject(fields).toString());
        }
        if (headPath != null) {
            data.putExtra("headPic", headPath);
        }

        if (picType == 1) {
            PicSubmitActivity_.intentBuilder(this).extras(data).startForResult(PIC_SUBMIT_REQUEST);
        } else {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PIC_SUBMIT_REQUEST) {
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * Copies the picture into the app's picture folder; returns the copy's path, or null.
     */
    private String shoot(File picture, String suffix) {
        File dir = new File(StoragePaths.ROOT_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        String extension = extensionOf(picture.getName());
        long time = System.currentTimeMillis();
        File target = new File(dir, time + suffix + extension);
        while (target.exists()) {
            time++;
            target = new File(dir, time + suffix + extension);
        }
        return FileUtils.copyFile(picture, target) ? target.getAbsolutePath() : null;
    }

    /**
     * The fields written in the text file (format in the file comment), or null without a
     * readable file.
     */
    private static Map<String, String> recognise(File fieldsFile) {
        if (!fieldsFile.isFile()) {
            return null;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(fieldsFile), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int separator = line.indexOf('=');
                if (separator > 0) {
                    fields.put(line.substring(0, separator).trim(), line.substring(separator + 1).trim());
                }
            }
        } catch (IOException e) {
            return null;
        }
        return fields;
    }

    /** The file beside {@code scene} with the scene's base name followed by {@code ending}. */
    private static File sibling(File scene, String ending) {
        String name = scene.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        return new File(scene.getParentFile(), base + ending);
    }

    /** ".jpg" for "a.jpg"; "" when the name has no extension. */
    private static String extensionOf(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot) : "";
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, CameraActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
