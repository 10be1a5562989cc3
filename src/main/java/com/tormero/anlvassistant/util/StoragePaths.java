/*
 * Fixed folder paths under an anlv folder on external storage. Each ends with a slash, so callers
 * append names directly, as DraftUtils does with DRAFT_DIR plus a serial number.
 */
package com.tormero.anlvassistant.util;

import android.os.Environment;

public class StoragePaths {
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().toString() + "/anlv/";
    public static final String LOG_DIR = ROOT_DIR + "log/";
    public static final String DOWNLOAD_DIR = ROOT_DIR + "download/";
    public static final String CRASH_DIR = ROOT_DIR + "xcrash/";
    public static final String DRAFT_DIR = ROOT_DIR + "drafts/";
    public static final String ERROR_DIR = ROOT_DIR + "/error/";
}
