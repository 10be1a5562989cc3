package com.tormero.anlvassistant.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import timber.log.Timber;

/**
 * Facts about the installed app and the device, for the update check and crash reports.
 */
public class DeviceInfo {

    /**
     * The installed versionCode, or 0 when the package cannot be read.
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The installed versionName, or "" when the package cannot be read or names none.
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Manufacturer and model, e.g. "Xiaomi MI 8"; the model alone when it already starts with the
     * manufacturer's name.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return (manufacturer + " " + model).trim();
    }

    /**
     * When the installed build was made, in the given format: the time of classes.dex inside the
     * apk, or, when the apk cannot be read that way, when the package was last installed or
     * updated. "" when neither is known.
     */
    public static String getBuildTime(Context context, SimpleDateFormat format) {
        long time = 0;
        ApplicationInfo appInfo = context.getApplicationInfo();
        if (appInfo != null && appInfo.sourceDir != null) {
            try (ZipFile apk = new ZipFile(appInfo.sourceDir)) {
                ZipEntry dex = apk.getEntry("classes.dex");
                if (dex != null) {
                    time = dex.getTime();
                }
            } catch (IOException e) {
                Timber.d("build time not readable from %s: %s", appInfo.sourceDir, e.getMessage());
            }
        }
        if (time <= 0) {
            PackageInfo info = packageInfo(context);
            if (info != null) {
                time = info.lastUpdateTime;
            }
        }
        return time > 0 ? format.format(new Date(time)) : "";
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e);
            return null;
        }
    }
}
