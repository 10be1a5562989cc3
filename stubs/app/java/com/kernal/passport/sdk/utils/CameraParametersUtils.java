/*
 * Stand-in for com.kernal.passport.sdk.utils.CameraParametersUtils, the camera helper of the
 * kernal passport/ID card OCR SDK (not served by any registry here). It picks, from what the
 * opened camera supports, the preview size and the picture size the app then applies:
 * - getCameraPreParameters: among the supported preview sizes, those whose aspect ratio is
 *   closest to the screen's (long side over short side; camera sizes are landscape) win, and of
 *   these the largest up to 1920x1080, else the smallest one; the result is in preWidth/preHeight;
 * - getCameraPicParameters: among the supported picture sizes, those whose aspect ratio is closest
 *   to the chosen preview's win, and of these the largest; the result is in picWidth/picHeight.
 * The screen size is read at construction.
 */
package com.kernal.passport.sdk.utils;

import android.content.Context;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

public class CameraParametersUtils {

    private static final int MAX_PREVIEW_LONG_SIDE = 1920;
    private static final int MAX_PREVIEW_SHORT_SIDE = 1080;
    private static final float RATIO_TOLERANCE = 0.02f;

    private final int srcWidth, srcHeight;
    public int preWidth, preHeight;
    public int picWidth, picHeight;

    public CameraParametersUtils(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        srcWidth = metrics.widthPixels;
        srcHeight = metrics.heightPixels;
    }

    /**
     * @param camera   the opened camera
     * @param rotation the display rotation in degrees; the sizes are matched by their long and
     *                 short sides, so it does not change the choice
     * @param sizes    the camera's supported preview sizes
     */
    public void getCameraPreParameters(Camera camera, int rotation, List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return;
        }
        float screenRatio = ratio(srcWidth, srcHeight);
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            bestDiff = Math.min(bestDiff, Math.abs(ratio(size.width, size.height) - screenRatio));
        }

        Camera.Size best = null;
        Camera.Size smallest = null;
        for (Camera.Size size : sizes) {
            if (Math.abs(ratio(size.width, size.height) - screenRatio) > bestDiff + RATIO_TOLERANCE) {
                continue;
            }
            if (smallest == null || area(size) < area(smallest)) {
                smallest = size;
            }
            boolean fits = Math.max(size.width, size.height) <= MAX_PREVIEW_LONG_SIDE
                    && Math.min(size.width, size.height) <= MAX_PREVIEW_SHORT_SIDE;
            if (fits && (best == null || area(size) > area(best))) {
                best = size;
            }
        }
        if (best == null) {
            best = smallest;
        }
        preWidth = best.width;
        preHeight = best.height;
    }

    public void getCameraPicParameters(Camera camera) {
        List<Camera.Size> sizes = camera.getParameters().getSupportedPictureSizes();
        if (sizes == null || sizes.isEmpty()) {
            return;
        }
        float targetRatio = preWidth > 0 && preHeight > 0 ? ratio(preWidth, preHeight) : ratio(srcWidth, srcHeight);
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            bestDiff = Math.min(bestDiff, Math.abs(ratio(size.width, size.height) - targetRatio));
        }
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (Math.abs(ratio(size.width, size.height) - targetRatio) > bestDiff + RATIO_TOLERANCE) {
                continue;
            }
            if (best == null || area(size) > area(best)) {
                best = size;
            }
        }
        picWidth = best.width;
        picHeight = best.height;
    }

    private static float ratio(int a, int b) {
        if (a <= 0 || b <= 0) {
            return 0f;
        }
        return (float) Math.max(a, b) / Math.min(a, b);
    }

    private static long area(Camera.Size size) {
        return (long) size.width * size.height;
    }
}
