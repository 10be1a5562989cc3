/*
 * Stand-in for com.zxing.camera.CameraManager, the camera part of the zxing "barcode scanner"
 * sources that apps copy in (not served by any registry here). It opens the back camera
 * (android.hardware.Camera) onto the preview surface and runs its preview, as the original does.
 * The frames the camera sees are not read from the preview stream: nextFrame() gives the picture
 * in the image file named by the system property anlv.scene (the "scene" the camera points at),
 * decoded with BitmapFactory, while the preview runs. CaptureActivityHandler decodes these frames.
 */
package com.zxing.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;

public final class CameraManager {

    public static final String SCENE_PROPERTY = "anlv.scene";

    private static CameraManager cameraManager;

    private Camera camera;
    private volatile boolean previewing;

    private CameraManager() {
    }

    /**
     * Keeps one manager for the whole application, as the original does; the camera needs nothing
     * from the context here.
     */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * Opens the back camera and binds its preview to the surface. A camera that cannot be opened
     * throws (IOException, or the RuntimeException of Camera.open).
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back-facing camera");
            }
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(90);
        }
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            if (previewing) {
                camera.stopPreview();
                previewing = false;
            }
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The frame the camera sees now: the scene picture, or null when the preview is not running
     * or no readable scene is set.
     */
    public Bitmap nextFrame() {
        if (!previewing) {
            return null;
        }
        String scene = System.getProperty(SCENE_PROPERTY);
        if (TextUtils.isEmpty(scene) || !new File(scene).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(scene);
    }
}
