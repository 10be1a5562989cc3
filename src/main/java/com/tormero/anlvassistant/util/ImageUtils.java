/*
 * Image helpers for stored photos. They shrink files above 40 KB or 800 by 600 pixels through
 * ImageCompressor; scale, sample, rotate and save bitmaps as full-quality JPEG; and download
 * images or clear caches through Glide. Most methods catch their own errors and report them by
 * return value (null, false, an error string or -1) rather than by exception. compressFile and
 * prepareUploadPath share the size constants, so changing them changes both.
 */
package com.tormero.anlvassistant.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Looper;

import com.tormero.anlvassistant.service.ApiClient;
import com.tormero.image.ImageCompressor;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import base.log.Logger;

/**
 * <p>
 * 图片工具
 */

public class ImageUtils {
    private static String TAG = ImageUtils.class.getSimpleName();
    /**
     * 40 KB, compared against the file's length on disk rather than the decoded bitmap size.
     */
    private static final int IMAGE_SIZE = 40 * 1024;
    private static final int IMAGE_WIDTH = 800;
    private static final int IMAGE_HEIGHT = 600;

    /**
     * Returns 1 when a compressed copy was written to targetPath, 0 when the file is within all
     * three limits and nothing was written, and -1 when decoding or compression fails. For
     * example, a 30 KB image of 1024 by 768 still exceeds the width limit, so it is compressed.
     */
    public static int compressFile(File file, String targetPath) {
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (file.length() > IMAGE_SIZE || bmp.getWidth() > IMAGE_WIDTH || bmp.getHeight() > IMAGE_HEIGHT) {
                boolean success = ImageCompressor.compressToFile(bmp, IMAGE_SIZE, IMAGE_WIDTH, IMAGE_HEIGHT, targetPath);
                return success ? 1 : -1;
            } else
                return 0;
        } catch (Exception e) {
            Logger.logException(e);
            return -1;
        }
    }

    /**
     * 缩放bitmap
     *
     * @param bitmap
     * @param scale
     * @return
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null)
            return null;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.preScale(scale, scale);
        // When the matrix leaves the image unchanged, for example at scale 1, createBitmap may
        // return the source itself. The source is therefore recycled only when a new bitmap came
        // back; otherwise the passed bitmap must not be used afterwards.
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
        if (!resultBitmap.equals(bitmap)) {
            bitmap.recycle();
        }
        return resultBitmap;
    }

    /**
     * 根据设定的宽高使用inSampleSize进行压缩
     *
     * @param inBitmap 源
     * @param width    最大宽度
     * @param height   最大高度
     * @return
     */
    public static Bitmap decodeSampledBitmap(Bitmap inBitmap, float width, float height) {
        int inSampleSize = 1;
        BitmapFactory.Options op = new BitmapFactory.Options();

        //bitmap转为输入流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The bitmap is re-encoded as full-quality JPEG so BitmapFactory can measure and resample
        // it. The same bytes are read twice: first for bounds only, then for pixels.
        inBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        op.inJustDecodeBounds = true;
        // RGB_565 uses two bytes per pixel and drops alpha, halving memory compared with the
        // default.
        op.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bmap = BitmapFactory.decodeStream(isBm, null, op);

        op.inJustDecodeBounds = false;

        // The sample size uses integer division of the longer side. For example, a width of 2000
        // against a limit of 800 gives 2, and the decoder rounds down to a power of two. A square
        // image is sized by its width.
        if (op.outWidth >= op.outHeight && op.outWidth > width) {
            inSampleSize = (int) (op.outWidth / width);
        } else if (op.outWidth < op.outHeight && op.outHeight > height) {
            inSampleSize = (int) (op.outHeight / height);
        }
        if (inSampleSize <= 0)
            inSampleSize = 1;
        //重新读取
        ByteArrayInputStream isBm2 = new ByteArrayInputStream(baos.toByteArray());
        op.inSampleSize = inSampleSize;
        bmap = BitmapFactory.decodeStream(isBm2, null, op);
        return bmap;
    }

    /**
     * 读取bitmap
     *
     * @param filePath
     * @return
     */
    public static Bitmap decodeBitmap(String filePath) {
        // Returns null when the file cannot be opened or read; BitmapFactory also returns null for
        // undecodable data.
        try (FileInputStream in = new FileInputStream(filePath)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * 下载文件至指定路径
     *
     * @param context    上下文
     * @param sourcePath 源路径
     * @param destPath   目标地址（包含文件名）
     * @return 成功返回空字符串，失败返回错误信息
     * @throws ExecutionException
     * @throws InterruptedException
     */
    public static String downloadImage(Context context, String sourcePath, String destPath, boolean needCookie) throws ExecutionException, InterruptedException {
        GlideUrl glideUrl = null;
        if (needCookie) {
            // The session cookie is sent only when needCookie is set, reusing ApiClient's current
            // session id.
            glideUrl = new GlideUrl(sourcePath, new LazyHeaders.Builder()
                    .addHeader("Cookie", "JSESSIONID=" + ApiClient.sessionId).build());
        } else {
            glideUrl = new GlideUrl(sourcePath, new LazyHeaders.Builder()
                    .build());
        }
        // submit().get() blocks until Glide has downloaded the file into its cache, so this must
        // run off the main thread; Glide rejects the call there.
        File myFile = Glide.with(context).downloadOnly()
                .load(glideUrl).submit().get();
        // The cached copy is deleted only after a successful copy. On failure it is left in place
        // and an error message is returned; success returns an empty string.
        boolean copyResult = FileUtils.copyFile(myFile.getAbsolutePath(), destPath);
        if (copyResult) {
            myFile.delete();
        } else {
            return "图片保存失败";
        }
        return "";
    }

    public static String prepareUploadPath(File file) {
        try {
            // Files within 40 KB are returned as they are, via their canonical path. Larger ones
            // are compressed to a new sibling file, and null means decoding or compression failed.
            if (file.length() > IMAGE_SIZE) {
                String fileName = file.getName();
                String fileExt = FileUtils.getFileExtension(fileName);
                // A random suffix is added so that repeated compressions do not overwrite each
                // other. For example, a.jpg becomes a_12345.jpg, beside the original.
                String compressName = new File(file.getAbsoluteFile().getParentFile(), fileName.substring(0, fileName.length() - fileExt.length())
                        + "_" + Integer.toString(Math.abs(new Random().nextInt())) + fileExt).getPath();
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                boolean result = ImageCompressor.compressToFile(bitmap, IMAGE_SIZE, IMAGE_WIDTH, IMAGE_HEIGHT, compressName);
                if (result)
                    return compressName;
                else
                    return null;
            } else {
                return file.getCanonicalPath();
            }
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * 清理Glide的缓存
     *
     * @param context
     */
    public static void clearDiskCache(final Context context) {
        try {
            //在主线程时切换到后台线程清理磁盘缓存
            if (Looper.myLooper() == Looper.getMainLooper()) {
                io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                        Glide.get(context).clearDiskCache();
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
            } else {
                Glide.get(context).clearDiskCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存图片至文件
     *
     * @param bitmap
     * @param file
     * @return
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            // Writes at quality 100, so the output may be larger than the source. The stream is
            // closed by try-with-resources.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            return true;
        } catch (IOException e) {
            Logger.logException(e);
            return false;
        }
    }

    /**
     * 保存图片
     *
     * @param bitmap
     * @param path
     * @return
     */
    public static boolean saveBitmapToPath(Bitmap bitmap, String path) {
        try {
            File file = new File(path);
            // Creates the file first if needed; an existing file is overwritten.
            if (!file.exists())
                file.createNewFile();
            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            }
            return true;
        } catch (IOException e) {
            Logger.logException(e);
            return false;
        }
    }

    /**
     * 将偏转的照片转正
     *
     * @param path
     * @param angle
     */
    public static boolean rotateImage(String path, int angle) {
        // An angle of 0 does nothing and reports success without reading the file.
        if (angle == 0)
            return true;
        Matrix matrix = new Matrix();
        Bitmap bt = decodeBitmap(path);
        matrix.setRotate(angle, bt.getWidth() / 2f, bt.getHeight() / 2f);
        Bitmap newBt = Bitmap.createBitmap(bt, 0, 0, bt.getWidth(),
                bt.getHeight(), matrix, true);
        // The rotated image replaces the original at the same path, and both bitmaps are recycled
        // afterwards whatever the save result.
        boolean saved = saveBitmapToPath(newBt, path);
        if (!bt.isRecycled()) {
            bt.recycle();
        }
        if (!newBt.isRecycled()) {
            newBt.recycle();
        }
        return saved;
    }

    /**
     * 清理Glide的缓存
     *
     * @param context
     */
    public static void clearMemory(Context context) {
        try {
            // Glide clears memory only on the main thread, so calls from other threads do nothing.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.get(context).clearMemory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class RotateTransformation extends BitmapTransformation {
        private float angle = 0f;

        public RotateTransformation(Context context, float angle) {
            this.angle = angle;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Rotation is about the origin, but createBitmap shifts the result into view, so a
            // 90-degree turn of a 400 by 300 bitmap returns 300 by 400. outWidth and outHeight are
            // ignored.
            if (angle == 0f) {
                return toTransform;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {

        }
    }
}
