/*
 * Started service that waits for a delay given in the starting intent, opens the launch activity
 * of the package named in the intent, and then stops itself. It cannot be bound.
 */
package com.tormero.anlvassistant.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class KillSelfService extends Service {

    private String packageName;
    /**
     * The delay is static, so the value from the latest start is shared by all instances.
     */
    private static long delayMillis = 100;
    private Handler handler;

    public KillSelfService() {
        // Handler() binds to the looper of the thread that constructs the service, which is the
        // main thread, so the delayed runnable runs there.
        this.handler = new Handler();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart by the system brings no intent and so nothing to start.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Uses 100 ms when the intent has no "Delayed" extra.
        delayMillis = intent.getLongExtra("Delayed",100);
        packageName = intent.getStringExtra("PackageName");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    PackageManager packageManager = getPackageManager();
                    // getLaunchIntentForPackage returns null when the package has no launch
                    // activity. startActivity then throws, the catch swallows the error, and
                    // stopSelf is skipped.
                    Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                    startActivity(intent);
                    stopSelf();
                } catch (Exception e) {

                }
            }
        }, delayMillis);
        // The base onStartCommand returns START_STICKY, so the system may restart the service with
        // a null intent. The null check above handles that case.
        return super.onStartCommand(intent, flags, startId);
    }
}
