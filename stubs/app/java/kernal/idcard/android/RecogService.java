/*
 * Stand-in for kernal.idcard.android.RecogService of the kernal ID card OCR SDK (not served by any
 * registry here). The app only sets its two static settings (kernal/idcard/camera); recognition
 * itself is done by the stand-in com.kernal.passportreader.sdk.CameraActivity_, so nothing binds
 * this service and it offers no binder.
 */
package kernal.idcard.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RecogService extends Service {

    /** Whether the licence is read only from the SD card (LSC mode). */
    public static boolean isOnlyReadSDAuthmodeLSC = false;
    /** Language of the recognition kernel: 3 Chinese, 4 other. */
    public static int nTypeInitIDCard = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
