/*
 * Shows centered toasts through the application context from AppContextHolder. It reuses one Toast
 * object by changing its text and duration; cancel discards that object, so the next call builds a
 * new one. showToast uses the Toast on the caller's thread.
 */
package com.tormero.anlvassistant.util;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
    private static Toast toast;
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * When true, each show first cancels the current toast, so a new one replaces it instead of
     * being updated in place.
     */
    private static boolean cancelPrevious;   // 是否取消前一个Toast再显示

    public static void cancel() {
        if (ToastUtils.toast != null) {
            ToastUtils.toast.cancel();
            ToastUtils.toast = null;
        }
    }

    public static void showShort(CharSequence message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence message) {
        showToast(message, Toast.LENGTH_LONG);
    }

    /**
     * show the toast
     */
    private static void showToast(CharSequence message, int duration) {
        if (cancelPrevious) {
            ToastUtils.cancel();
        }
        if (ToastUtils.toast == null) {
            // Throws NullPointerException if AppContextHolder.init has not run.
            ToastUtils.toast = Toast.makeText(AppContextHolder.getAppContext(), message, duration);
            ToastUtils.toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            ToastUtils.toast.setText(message);
            ToastUtils.toast.setDuration(duration);
        }
        ToastUtils.toast.show();
    }
}
