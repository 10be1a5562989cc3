/*
 * Stand-in for the device's media provider (MediaStore, authority "media"), which Robolectric does
 * not have: it answers the picture queries the app makes (FileUtils.listImages and
 * findLatestImagePath, for PicSelectActivity) from a folder of picture files. The folder is named
 * by the system property anlv.gallery (read at each query); without it, or with no such folder,
 * the gallery is empty.
 *
 * Tests install it with install(), which registers it for MediaStore's authority through
 * Robolectric.setupContentProvider (Robolectric drops registered providers after each test).
 *
 * Answers: a query of MediaStore.Images.Media.EXTERNAL_CONTENT_URI gives one row per picture file
 * directly in the folder (.jpg .jpeg .png, any case), with the columns asked for from _id (1, 2, ...
 * in name order), _data (the absolute path) and date_modified (the file's modification time in
 * seconds, as the media store gives it), ordered by the column the sort order names (ASC or DESC);
 * other URIs give no rows. Nothing can be inserted, updated or deleted.
 */
package com.tormero.anlvassistant.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class GalleryProvider extends ContentProvider {

    public static final String GALLERY_PROPERTY = "anlv.gallery";

    private static final List<String> COLUMNS = Arrays.asList(
            MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED);

    /** Registers the gallery for MediaStore's authority in the running test. */
    public static GalleryProvider install() {
        return Robolectric.setupContentProvider(GalleryProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        String folder = System.getProperty(GALLERY_PROPERTY);
        File[] files = folder == null || !MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri) ? null
                : new File(folder).listFiles(f -> f.isFile() && f.getName().toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png)"));
        if (files == null) return cursor;
        Arrays.sort(files, Comparator.comparing(File::getName));
        List<Object[]> rows = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            rows.add(new Object[]{i + 1L, files[i].getAbsolutePath(), files[i].lastModified() / 1000});
        }
        if (sortOrder != null) {
            String[] words = sortOrder.trim().split("\\s+");
            int index = COLUMNS.indexOf(words[0]);
            Comparator<Object[]> order = Comparator.comparing(row -> (Comparable) row[index]);
            rows.sort(words.length > 1 && words[1].equalsIgnoreCase("desc") ? order.reversed() : order);
        }
        for (Object[] row : rows) {
            Object[] values = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) values[c] = row[COLUMNS.indexOf(projection[c])];
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the gallery stand-in is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the gallery stand-in is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the gallery stand-in is read-only");
    }
}
