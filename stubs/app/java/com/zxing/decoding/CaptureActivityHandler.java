/*
 * Stand-in for com.zxing.decoding.CaptureActivityHandler, the decode loop of the zxing "barcode
 * scanner" sources that apps copy in (not served by any registry here). Created on the main thread
 * once the camera driver is open, it starts the preview, redraws the viewfinder and runs a decode
 * thread: each frame from CameraManager.nextFrame() (the anlv.scene picture) is turned into ARGB
 * pixels, wrapped in zxing's RGBLuminanceSource and read with zxing core's MultiFormatReader
 * (the app gives no formats or character set to limit it to). A frame without a code
 * is followed by the next one a moment later. The first code read is handed to
 * ScanQrCodeActivity.handleDecodeResult(result, frame) on the main thread, and decoding stops
 * there, as in the original. quitSynchronously() stops the thread and the preview.
 */
package com.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.tormero.anlvassistant.activity.ScanQrCodeActivity;
import com.zxing.camera.CameraManager;

import java.util.Collections;
import java.util.Vector;

public final class CaptureActivityHandler extends Handler {

    private static final int DECODE_SUCCEEDED = 1;
    /** Pause between two frames when a frame held no code. */
    private static final long FRAME_INTERVAL_MS = 200;

    private final ScanQrCodeActivity activity;
    private final MultiFormatReader reader;
    private final Thread decodeThread;
    private volatile boolean running = true;

    public CaptureActivityHandler(ScanQrCodeActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;

        reader = new MultiFormatReader();
        reader.setHints(Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));

        CameraManager.get().startPreview();
        activity.drawViewfinder();

        decodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                decodeLoop();
            }
        }, "zxing-decode");
        decodeThread.start();
    }

    private void decodeLoop() {
        while (running) {
            Bitmap frame = CameraManager.get().nextFrame();
            if (frame != null) {
                Result result = decode(frame);
                if (result != null && running) {
                    obtainMessage(DECODE_SUCCEEDED, new Object[]{result, frame}).sendToTarget();
                    return;
                }
            }
            try {
                Thread.sleep(FRAME_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private Result decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return reader.decodeWithState(bitmap);
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == DECODE_SUCCEEDED && running) {
            Object[] decoded = (Object[]) message.obj;
            activity.handleDecodeResult(decoded[0], (Bitmap) decoded[1]);
        }
    }

    public void quitSynchronously() {
        running = false;
        CameraManager.get().stopPreview();
        decodeThread.interrupt();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        removeMessages(DECODE_SUCCEEDED);
    }
}
