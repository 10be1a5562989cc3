/*
 * Wraps one named private SharedPreferences file, opened through AppContextHolder's application
 * context; reads go straight to the preferences, while writes and clear go through one shared
 * editor and are applied asynchronously.
 */
package com.tormero.anlvassistant.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public SharedPrefs(String preferenceName) {
        prefs = AppContextHolder.getAppContext().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.apply();
    }

    public String readString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void clear() {
        // Removes every key in this preferences file, including ones not written through this
        // wrapper.
        editor.clear().apply();
    }

    public void writeInt(String key, int value) {
        editor.putInt(key, value).apply();
    }
    public int readInt(String key, int defValue){
        return prefs.getInt(key, defValue);
    }
}
