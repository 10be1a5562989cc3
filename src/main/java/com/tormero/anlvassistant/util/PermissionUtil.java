package com.tormero.anlvassistant.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks for the screens that ask for camera, storage and location.
 */
public class PermissionUtil {

    /**
     * True when every given permission is granted to the app.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the system advises explaining at least one of the permissions before asking again
     * (the user refused it before without choosing "don't ask again").
     */
    public static boolean shouldShowRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a permission request's results are all grants; false for an empty result, which
     * means the request was interrupted.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The API level whose permission model applies to the app: the lower of the device's level and
     * the app's targetSdkVersion. Below 23 permissions are granted at install, not at run time.
     */
    public static int getApiLevel(Context context) {
        int target = context.getApplicationInfo().targetSdkVersion;
        return Math.min(Build.VERSION.SDK_INT, target);
    }

    /**
     * Opens the system's settings page of this app, where the user can grant what was refused.
     */
    public static void openAppSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)));
    }
}
