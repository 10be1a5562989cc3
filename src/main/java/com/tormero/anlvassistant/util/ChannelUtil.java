package com.tormero.anlvassistant.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import timber.log.Timber;

/**
 * The client's release channel, which requests send as clientVersion.
 */
public class ChannelUtil {

    /** Name of the application meta-data entry that names the channel. */
    private static final String CHANNEL_KEY = "CHANNEL";

    private static String channel;

    /**
     * The application meta-data CHANNEL when the manifest sets one, otherwise the installed
     * versionName. Read once per process.
     */
    public static synchronized String getChannel(Context context) {
        if (channel == null) {
            String value = null;
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = info.metaData;
                if (metaData != null && metaData.get(CHANNEL_KEY) != null) {
                    value = String.valueOf(metaData.get(CHANNEL_KEY));
                }
            } catch (PackageManager.NameNotFoundException e) {
                Timber.e(e);
            }
            if (TextUtils.isEmpty(value)) {
                value = DeviceInfo.getAppVersionName(context);
            }
            channel = value;
        }
        return channel;
    }
}
