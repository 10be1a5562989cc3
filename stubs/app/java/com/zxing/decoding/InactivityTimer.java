/*
 * Stand-in for com.zxing.decoding.InactivityTimer of the zxing "barcode scanner" sources that apps
 * copy in (not served by any registry here): closes the scanning activity after five minutes in
 * which onActivity() was not called. Each onActivity() restarts the countdown; shutdown() stops
 * it for good. The activity is finished on its main thread.
 */
package com.zxing.decoding;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_SECONDS = 5 * 60;

    private final Activity activity;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "zxing-inactivity");
            thread.setDaemon(true);
            return thread;
        }
    });
    private ScheduledFuture<?> countdown;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    public synchronized void onActivity() {
        cancel();
        if (executor.isShutdown()) {
            return;
        }
        countdown = executor.schedule(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                });
            }
        }, INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
    }

    public synchronized void shutdown() {
        cancel();
        executor.shutdownNow();
    }

    private void cancel() {
        if (countdown != null) {
            countdown.cancel(true);
            countdown = null;
        }
    }
}
