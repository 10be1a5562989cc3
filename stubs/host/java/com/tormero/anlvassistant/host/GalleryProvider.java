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
 * directly in the folder (extensions .jpg .jpeg .png .gif .bmp .webp, any case), with the columns
 * asked for from _id (1, 2, ... in name order), _data (the absolute path), _display_name, _size,
 * mime_type and date_modified / date_added (the file's modification time in seconds, as the media
 * store gives it); a null projection gives all of them. The sort order may name one of these
 * columns, optionally followed by ASC or DESC. Selections are not supported (the app makes none)
 * and are refused; other URIs, and INTERNAL_CONTENT_URI, give no rows. Nothing can be inserted,
 * updated or deleted.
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

    private static final String[] COLUMNS = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.DATE_ADDED,
    };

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
        if (selection != null) {
            throw new UnsupportedOperationException("the gallery stand-in takes no selection: " + selection);
        }
        String[] columns = projection != null ? projection : COLUMNS;
        for (String column : columns) {
            if (!Arrays.asList(COLUMNS).contains(column)) {
                throw new IllegalArgumentException("no such column: " + column);
            }
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        if (!MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
            return cursor;
        }
        List<Object[]> rows = new ArrayList<>();
        File[] files = folderFiles();
        for (int i = 0; i < files.length; i++) {
            rows.add(row(files[i], i + 1));
        }
        sort(rows, sortOrder);
        for (Object[] row : rows) {
            Object[] values = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                values[c] = row[Arrays.asList(COLUMNS).indexOf(columns[c])];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static File[] folderFiles() {
        String folder = System.getProperty(GALLERY_PROPERTY);
        File[] files = folder == null ? null : new File(folder).listFiles(
                f -> f.isFile() && mimeType(f.getName()) != null);
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files, Comparator.comparing(File::getName));
        return files;
    }

    private static Object[] row(File file, long id) {
        long seconds = file.lastModified() / 1000;
        return new Object[]{id, file.getAbsolutePath(), file.getName(), file.length(),
                mimeType(file.getName()), seconds, seconds};
    }

    private static void sort(List<Object[]> rows, String sortOrder) {
        if (sortOrder == null || sortOrder.trim().isEmpty()) {
            return;
        }
        String[] words = sortOrder.trim().split("\\s+");
        int index = Arrays.asList(COLUMNS).indexOf(words[0]);
        boolean descending = words.length > 1 && words[1].equalsIgnoreCase("desc");
        if (index < 0 || words.length > 2 || (words.length == 2 && !descending && !words[1].equalsIgnoreCase("asc"))) {
            throw new IllegalArgumentException("unsupported sort order: " + sortOrder);
        }
        Comparator<Object[]> order = Comparator.comparing(row -> (Comparable) row[index]);
        rows.sort(descending ? order.reversed() : order);
    }

    private static String mimeType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".bmp")) return "image/bmp";
        if (lower.endsWith(".webp")) return "image/webp";
        return null;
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
