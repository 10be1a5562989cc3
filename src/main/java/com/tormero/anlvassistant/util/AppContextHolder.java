/*
 * Holds one process-wide application Context for static lookup by other utilities; init must run
 * first, or getAppContext throws NullPointerException.
 */
package com.tormero.anlvassistant.util;

import android.content.Context;

public class AppContextHolder {
    private static Context appContext;
    private static SharedPrefs cacheStore;

    public static Context getAppContext() {
        if (appContext == null) {
            throw new NullPointerException("u should init first");
        }
        return appContext;
    }

    public static void init(Context context) {
        // Keeping the application context, not the caller's, stops this static field from holding
        // an activity.
        appContext = context.getApplicationContext();
        cacheStore = new SharedPrefs("anlv");
    }

}
