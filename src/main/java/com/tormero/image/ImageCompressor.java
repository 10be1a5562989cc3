package com.tormero.image;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

/**
 * Compresses a picture into a JPEG file within a size limit.
 */
public class ImageCompressor {

    private static final int START_QUALITY = 90;
    private static final int QUALITY_STEP = 10;
    private static final int MIN_QUALITY = 10;
    /** Each further shrink when even the lowest quality is too large. */
    private static final float SHRINK = 0.8f;

    /**
     * Scales the bitmap down (never up, keeping its proportions) to fit maxWidth x maxHeight, then
     * encodes it as JPEG, lowering the quality from 90 in steps of 10 until the result is at most
     * maxBytes. If quality 10 is still too large the picture is shrunk further and tried again.
     * Writes the result to path (creating its folder) and returns true; false for a missing
     * bitmap or when the file cannot be written. The given bitmap is left as it was.
     */
    public static boolean compressToFile(Bitmap bitmap, int maxBytes, int maxWidth, int maxHeight, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        Bitmap scaled = fit(bitmap, maxWidth, maxHeight);
        byte[] jpeg = encode(scaled, START_QUALITY);
        int quality = START_QUALITY;
        while (jpeg.length > maxBytes) {
            if (quality > MIN_QUALITY) {
                quality = Math.max(MIN_QUALITY, quality - QUALITY_STEP);
            } else {
                int width = Math.round(scaled.getWidth() * SHRINK);
                int height = Math.round(scaled.getHeight() * SHRINK);
                if (width < 1 || height < 1 || (width == scaled.getWidth() && height == scaled.getHeight())) {
                    // as small as it gets: write the smallest result there is
                    break;
                }
                Bitmap smaller = Bitmap.createScaledBitmap(scaled, width, height, true);
                if (scaled != bitmap) {
                    scaled.recycle();
                }
                scaled = smaller;
            }
            jpeg = encode(scaled, quality);
        }
        if (scaled != bitmap) {
            scaled.recycle();
        }

        File file = new File(path);
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            Timber.e("cannot create folder %s", dir);
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
            out.flush();
            return true;
        } catch (IOException e) {
            Timber.e(e);
            return false;
        }
    }

    private static Bitmap fit(Bitmap bitmap, int maxWidth, int maxHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = Math.min(1f, Math.min(maxWidth / (float) width, maxHeight / (float) height));
        if (scale >= 1f) {
            return bitmap;
        }
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    private static byte[] encode(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
