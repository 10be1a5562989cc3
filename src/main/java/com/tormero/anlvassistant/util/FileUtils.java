/*
 * Helpers for files and the media store: finding gallery images, deleting old logs and
 * intermediate files, clearing folders, copying files and reading extensions. Both image queries
 * sort by modification time, newest first, and pass each row through isValidImage. isValidImage
 * drops missing or empty files and names ending in _cut, _head or _other before the extension.
 * getFileExtension feeds those suffix checks and keeps the leading dot, so a name is tested
 * against endings such as "_cut.jpg".
 */
package com.tormero.anlvassistant.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.tormero.anlvassistant.entity.Image;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FileUtils {

    /**
     * Returns the newest valid image path, or null when there is no cursor or no row passes
     * isValidImage. The loop can stop at the first match because rows arrive newest first.
     */
    public static String findLatestImagePath(Context context) {
        ContentResolver resolver = context.getContentResolver();
        String columns[] = new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_MODIFIED};
        Cursor cur = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc");
        String latestPath = null;
        if (cur != null) {
            while (cur.moveToNext()) {
                // The DATA column is read as a file path; isValidImage then checks that file on
                // disk.
                String path = cur.getString(cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                if (isValidImage(path)) {
                    latestPath = path;
                    break;
                }
            }
            cur.close();
        }
        return latestPath;
    }

    /**
     * Inserts a random number from Math.abs(nextInt()) before the last extension, so "photo.jpg"
     * becomes "photo." + n + ".jpg". It returns "" when there is no dot or when the only dot is at
     * index 0, as in ".nomedia".
     */
    public static String addRandomSuffix(String fileName) {
        String newName = "";
        int pointIndex = fileName.lastIndexOf(".");
        if (pointIndex > 0) {
            newName += fileName.substring(0, pointIndex + 1) + Integer.toString(Math.abs(new Random().nextInt())) + fileName.substring(pointIndex);
        }
        return newName;
    }

    public static void deleteOldLogs() {
        File logDir = new File(StoragePaths.LOG_DIR);
        final long backHour = 72;
        // 72 hours is 72 × 3600 × 1000 = 259,200,000 ms; the product is computed in long because
        // backHour is long.
        long backDate = DateUtils.now().getTime() - backHour * 3600 * 1000;
        if (logDir.isDirectory()) {
            File[] oldLogs = logDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // Every entry modified before the cutoff is picked, subdirectories included.
                    return pathname.lastModified() < backDate;
                }
            });
            if (oldLogs != null) {
                for (File f : oldLogs) {
                    try {
                        f.delete();
                        timber.log.Timber.d("删除旧日志: %s", f.getCanonicalPath());
                    } catch (Exception e) {
                        timber.log.Timber.e(e);
                    }
                }
            }
        }
    }

    /**
     * Deletes only the direct children, so a child folder that still holds files stays. With
     * removeSelf the root is deleted too, which File.delete does only once it is empty. Nothing
     * happens for a null root or one that is not a directory.
     */
    public static void clearDirectory(File root, boolean removeSelf) {
        if (root != null && root.isDirectory()) {
            File[] files = root.listFiles();
            if (files != null) {
                for (File item : files) {
                    item.delete();
                }
            }
            if (removeSelf) {
                root.delete();
            }
        }
    }

    /**
     * With onlySystemGenerate false, every regular file in the folder is deleted. With true, files
     * whose names end in _cut, _other, _head or _compress before the extension are kept and the
     * rest deleted. Any failure, including a null dirPath, is logged, not thrown.
     */
    public static void deleteIntermediateFiles(String dirPath, boolean onlySystemGenerate) {
        try {
            File dir = new File(dirPath);
            File[] files = dir.listFiles(new FileFilter() {

                @Override
                public boolean accept(File pathname) {
                    try {
                        if (onlySystemGenerate) {
                            String fileExt = getFileExtension(pathname.getName());
                            // For "id_cut.jpg" the extension is ".jpg", so the name ends in
                            // "_cut.jpg" and the file is kept.
                            return !pathname.getName().endsWith("_cut" + fileExt)
                                    && !pathname.getName().endsWith("_other" + fileExt)
                                    && !pathname.getName().endsWith("_head" + fileExt)
                                    && !pathname.getName().endsWith("_compress" + fileExt);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
            if (files != null) {
                for (File f : files) {
                    // Subdirectories pass the filter but are skipped here by isFile.
                    if (f.isFile() && f.delete()) {
                        timber.log.Timber.i("delete file: %s", f.getCanonicalPath());
                    }
                }
            }
        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
    }

    /**
     * Creates dest if missing, then copies in 1 KB chunks and overwrites any old content. It
     * returns false on any I/O failure and true otherwise.
     */
    public static boolean copyFile(File src, File dest) {
        long fileSize = src.length();
        long readSize = 0;
        int progressLow = 0;
        try {
            if (!dest.exists())
                dest.createNewFile();
            try (FileInputStream in = new FileInputStream(src);
                 FileOutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[1024];
                int c;
                while ((c = in.read(buffer)) != -1) {
                    out.write(buffer, 0, c);
                    readSize += c;
                    // For an empty source, fileSize is 0, but read returns -1 at once, so this
                    // division never runs.
                    float progress = (float) readSize / fileSize;
                    int progressHigh = (int) (progress * 100);
                    if (progressHigh != progressLow) {
                        progressLow = progressHigh;
                    }
                }
                out.flush();
            }
            return true;
        } catch (FileNotFoundException e) {
            timber.log.Timber.e(e);
            return false;
        } catch (IOException e) {
            timber.log.Timber.e(e);
            return false;
        }
    }

    public static boolean copyFile(String src, String dest) {
        return copyFile(new File(src), new File(dest));
    }

    /**
     * Returns the text from the last dot to the end, dot included, so "a.b.png" gives ".png". With
     * no dot, lastIndexOf gives -1, substring throws and "" is returned.
     */
    public static String getFileExtension(String file) {
        if (TextUtils.isEmpty(file))
            return "";
        try {
            return file.substring(file.lastIndexOf("."), file.length());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Runs the same query and filter as findLatestImagePath but collects every valid image.
     * DATE_MODIFIED from the media store is in seconds and is passed on as it is.
     */
    public static List<Image> listImages(Context context) {
        ContentResolver resolver = context.getContentResolver();
        List<Image> result = new ArrayList<Image>();
        Cursor cur = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_MODIFIED, MediaStore.Images.Media._ID
        }, null, null, MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc");
        if (cur != null) {
            while (cur.moveToNext()) {
                String path = cur.getString(cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                long modifyTime = cur.getLong(cur.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED));
                if (isValidImage(path)) {
                    result.add(new Image(path, modifyTime, ""));
                }
            }
            cur.close();
        }
        return result;
    }

    public static void deleteFile(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(fileName);
            if (file.exists()) {
                timber.log.Timber.i("delete file: %s", fileName);
                file.delete();
            }
        }
    }

    /**
     * Names ending in _compress are not excluded here, unlike in deleteIntermediateFiles.
     */
    private static boolean isValidImage(String path) {
        String fileExt = FileUtils.getFileExtension(path);
        File file = new File(path);
        return file.exists() && file.length() > 0 &&
                !path.endsWith("_cut" + fileExt) &&
                !path.endsWith("_head" + fileExt) &&
                !path.endsWith("_other" + fileExt);
    }
}
