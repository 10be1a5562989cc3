/*
 * Runs a camera QR scanner. After the subclass binds the views it calls initUi, which sets the
 * title and prepares the camera manager, the viewfinder and the inactivity timer. Each onResume
 * either starts the preview at once or waits for surfaceCreated, and onPause stops the decode
 * handler and closes the camera. Between them, hasSurface and captureHandler track whether
 * scanning can run. Decoded text arrives in handleDecodeResult, which parses it as JSON
 * QrCodeData, stores it in AppState and opens the photo or manual-entry screen for a result. When
 * that screen returns OK, this activity finishes with OK too.
 */
package com.tormero.anlvassistant.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import timber.log.Timber;

import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.activity.base.TitleActivity;
import com.tormero.anlvassistant.entity.QrCodeData;
import com.tormero.anlvassistant.util.AppState;
import com.tormero.anlvassistant.util.JsonUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zxing.camera.CameraManager;
import com.zxing.decoding.CaptureActivityHandler;
import com.zxing.decoding.InactivityTimer;
import com.zxing.view.ViewfinderView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Opens the camera and scans QR codes through a viewfinder.
 */
@SuppressWarnings("all")
public class ScanQrCodeActivity extends TitleActivity implements SurfaceHolder.Callback {

    /**
     * Container for the scan UI, made visible in initScanner.
     */
    RelativeLayout layout_qr_scan_decode;

    TextView step1btn, step2btn, step3btn;

    SurfaceView scanSurfaceView;

    /**
     * Created in startPreview once the camera opens and discarded in onPause; getHandler exposes
     * it, and null means no decoding is running.
     */
    private CaptureActivityHandler captureHandler;
    private ViewfinderView viewfinderView;

    /**
     * True between surfaceCreated and surfaceDestroyed, so onResume can reuse a surviving surface
     * instead of waiting for the callback.
     */
    private boolean hasSurface;
    /**
     * Both are reset to null on every resume and passed unchanged to the CaptureActivityHandler
     * constructor.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * playBeep is recomputed from the ringer mode on each resume; vibrate is set true on each
     * resume and gates vibrateDevice.
     */
    private boolean playBeep;
    private boolean vibrate;

    /**
     * Request codes that let onActivityResult tell apart the photo screen and the manual-entry
     * screen.
     */
    private final int takePhotoRequestCode = 1;
    private final int sjlrRequestCode = 2;

    public void initUi() {
        setupTitle();
        initScanner();
    }

    private void setupTitle() {
        setStatusBarStyle(R.color.colorTitleBar2);
        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.GONE);
        titleText.setText("扫一扫");
    }

    private void initScanner() {
        layout_qr_scan_decode.setVisibility(View.VISIBLE);
        try {
            // The flag is looked up by reflection, so on platforms without FLAG_NEEDS_MENU_KEY the
            // NoSuchFieldException is swallowed and nothing is added.
            getWindow().addFlags(WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null));
        } catch (NoSuchFieldException e) {
            // Ignore
        } catch (IllegalAccessException e) {
            Timber.d(e);
        }
        // Must run before startPreview, which goes through CameraManager.get().
        CameraManager.init(getApplication());
        viewfinderView = findViewById(R.id.viewfinder_view);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

        Timber.d("surfaceOnSetView!");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Timber.w("surfaceOnResume!");

        // If the surface survived the pause, preview starts right away; otherwise this activity
        // registers as the surface callback and surfaceCreated starts it.
        SurfaceHolder surfaceHolder = scanSurfaceView.getHolder();
        if (hasSurface) {
            startPreview(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // The push-buffers type is what older camera preview APIs need on the preview surface;
            // newer platforms ignore the setting.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        assert audioService != null;
        // Silent and vibrate ringer modes turn the beep off, so initBeepSound skips creating the
        // player.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
        // Screen stays on while scanning; onPause clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the launched photo or entry screen reports OK, this screen passes OK to its own
        // caller and closes; any other result leaves the scanner open to resume scanning.
        if ((requestCode == takePhotoRequestCode || requestCode == sjlrRequestCode) && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The decode handler is stopped before the camera driver closes, and nulling it lets
        // startPreview build a fresh one on the next resume.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        // mediaPlayer is null when the beep was off or preparing it failed, hence the check.
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Timber.w("surfaceChanged! status=");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Timber.w("surfaceCreated! status=");

        // Guard so a repeated callback for the same surface does not open the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            startPreview(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Forces the next onResume to wait for a new surfaceCreated before opening the camera.
        hasSurface = false;

        Timber.w("surfaceDestroyed! status=");
    }

    /**
     * A barcode has been decoded: vibrate, then open the screen matching the code's type.
     *
     * @param rawResult The contents of the barcode.
     * @param barcode   The decoded image, unused
     */
    public void handleDecodeResult(Object rawResult, Bitmap barcode) {
        inactivityTimer.onActivity();
        vibrateDevice();

        // Accepts either a ZXing Result or a plain String; any other type leaves result null.
        String result = null;
        if (rawResult instanceof Result) {
            result = ((Result) rawResult).getText();
        } else if (rawResult instanceof String) {
            result = (String) rawResult;
        }

        QrCodeData qrCodeData = JsonUtils.fromJson(result, QrCodeData.class);
        // A code is accepted only if it parses and has both a non-empty serial number and a
        // non-empty hotel code. It is stored before branching so the later screens can read the
        // hotel code from AppState.
        if (qrCodeData != null && !TextUtils.isEmpty(qrCodeData.getSerialNumber()) && !TextUtils.isEmpty(qrCodeData.getHotelCode())) {
            AppState.setQrCodeData(qrCodeData);
            // Type 2 opens the photo screen with activity_type 3, and type 3 opens the
            // manual-entry form, both for a result. Any other type shows the error and closes the
            // scanner.
            switch (qrCodeData.getType()) {
                case 2:
                    TakePhotoActivity_
                            .createBuilder(mThis)
                            .extra("serialNumber", qrCodeData.getSerialNumber())
                            .extra("activity_type", 3)
                            .startForResult(takePhotoRequestCode);
                    break;
                case 3: // 手机录入字段
                    SjlrActivity_
                            .intentBuilder(mThis)
                            .extra("serialNumber", qrCodeData.getSerialNumber())
                            .startForResult(sjlrRequestCode);
                    break;
                default:
                    showMessage("无法识别此二维码");
                    finish();
                    break;
            }
        } else {
            showMessage("无法识别此二维码");
            finish();
        }
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return captureHandler;
    }

    /**
     * If opening the camera throws an IOException or a RuntimeException, the method returns
     * quietly without creating a handler, so nothing is decoded until a later resume succeeds.
     */
    private void startPreview(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // An existing handler is kept; onPause nulls it, so each resume after a pause creates a
        // new one.
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * The player is built once and reused; if setDataSource or prepare fails, mediaPlayer goes
     * back to null and the next resume tries again.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepCompletionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                // Plays at one tenth of full volume on both channels.
                mediaPlayer.setVolume(0.1F, 0.1F);
                mediaPlayer.prepare();
            } catch (IOException ioe) {
                mediaPlayer = null;
            }
        }
    }

    /**
     * Rewinds after each playback so the next beep starts from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaplayer) {
            mediaplayer.seekTo(0);
        }
    };

    private void vibrateDevice() {
        // Vibrates for 200 milliseconds.
        if (vibrate) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200L);
        }
    }

    /**
     * Decodes the captured bytes, writes them as a full-quality JPEG named by the current time to
     * the second, then restarts the preview and frees the bitmap; any exception is only printed.
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                String filename = "/sdcard/Messages/MyPictures/" + format.format(new Date()) + ".jpg";
                File file = new File(filename);
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
                camera.cancelAutoFocus();
                // The camera halts its preview after taking a picture, so preview is stopped and
                // started again to resume the live view.
                camera.stopPreview();
                camera.startPreview();
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
