/*
 * Stand-in for kernal.idcard.android.AuthService of the kernal ID card OCR SDK (not served by any
 * registry here): the bindable service that activates the SDK's licence (SerialAuth binds it and
 * calls authBinder.getIDCardAuth). The real service checks the serial number or offline licence
 * file against the vendor's licensing for this device; there is no such licensing here, so
 * activation always fails with AUTH_REFUSED and nothing passes it.
 */
package kernal.idcard.android;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class AuthService extends Service {

    /** Non-zero: the licence could not be activated (the stand-in's own code, not a vendor code). */
    public static final int AUTH_REFUSED = -1;

    private final authBinder binder = new authBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class authBinder extends Binder {
        /**
         * Activates the licence named by the message. Always refused: returns AUTH_REFUSED.
         */
        public int getIDCardAuth(AuthParameterMessage message) {
            return AUTH_REFUSED;
        }
    }
}
