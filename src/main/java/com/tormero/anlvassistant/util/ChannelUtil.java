package com.tormero.anlvassistant.util;

import android.content.Context;

/**
 * The client's release channel, which requests send as clientVersion.
 */
public class ChannelUtil {

    /**
     * The installed versionName (the manifest names no channel of its own).
     */
    public static String getChannel(Context context) {
        return DeviceInfo.getAppVersionName(context);
    }
}
