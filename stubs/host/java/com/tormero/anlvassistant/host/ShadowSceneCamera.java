/*
 * Stand-in for the device's camera hardware behind android.hardware.Camera, as a Robolectric
 * shadow (registered in src/test/resources/robolectric.properties as shadows=...). It extends
 * Robolectric's ShadowCamera, which keeps serving parameters (preview and picture sizes, focus and
 * flash modes), setPreviewDisplay, setPreviewCallback, setDisplayOrientation, start/stopPreview,
 * autoFocus, cancelAutoFocus and release. On top of it:
 * - the device has two cameras: 0 faces back (orientation 90) and 1 faces front (orientation
 *   270);
 * - takePicture stops the preview as a real camera does, and hands the JPEG callback the bytes of
 *   the image file the camera "sees": the file named by the system property anlv.scene (read at
 *   each shot). The shutter callback fires first, and the callbacks arrive on the looper of the
 *   thread that took the picture, as a camera's event handler delivers them. Without a readable
 *   scene file the shot fails with a RuntimeException, as a failing camera does.
 */
package com.tormero.anlvassistant.host;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@Implements(Camera.class)
public class ShadowSceneCamera extends ShadowCamera {

    public static final String SCENE_PROPERTY = "anlv.scene";

    private static final int CAMERA_COUNT = 2;

    @RealObject
    private Camera camera;

    @Implementation
    protected static int getNumberOfCameras() {
        return CAMERA_COUNT;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
        if (cameraId == 0) {
            cameraInfo.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            cameraInfo.orientation = 90;
        } else {
            cameraInfo.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            cameraInfo.orientation = 270;
        }
        cameraInfo.canDisableShutterSound = true;
    }

    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
                               final Camera.PictureCallback jpeg) {
        final byte[] data = readScene();
        stopPreview();

        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                if (shutter != null) {
                    shutter.onShutter();
                }
                if (jpeg != null) {
                    jpeg.onPictureTaken(data, camera);
                }
            }
        });
    }

    private static byte[] readScene() {
        String scene = System.getProperty(SCENE_PROPERTY);
        if (scene == null || scene.isEmpty()) {
            throw new RuntimeException("takePicture failed: system property " + SCENE_PROPERTY + " names no scene file");
        }
        try {
            return Files.readAllBytes(new File(scene).toPath());
        } catch (IOException e) {
            throw new RuntimeException("takePicture failed: cannot read scene " + scene, e);
        }
    }
}
