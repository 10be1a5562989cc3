/*
 * Runs a camera capture screen on the legacy android.hardware.Camera API and turns each shot into
 * a cropped, compressed JPEG file whose path is routed according to the "activity_type" intent
 * extra. onResume opens the back camera through openCamera, which also starts a periodic
 * auto-focus task and has CameraParametersUtils compute sizes; startPreview then applies those
 * sizes, so it must run after openCamera. takePicture raises the capturing flag, and
 * pictureCallback hands the JPEG bytes to saveCroppedPicture, which uses the preview size in
 * force. pictureCallback then opens a next screen, returns the path to the caller, or keeps
 * previewing. The activity's own camera methods synchronize on the activity so opening,
 * reconfiguring and releasing do not interleave.
 */
package com.tormero.anlvassistant.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import timber.log.Timber;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.activity.base.StepActivity;
import com.tormero.anlvassistant.entity.ALSchedulers;
import com.tormero.anlvassistant.entity.Idcard;
import com.tormero.anlvassistant.entity.Passport;
import com.tormero.anlvassistant.util.AppState;
import com.tormero.anlvassistant.util.ImageUtils;
import com.tormero.anlvassistant.util.JsonUtils;
import com.tormero.anlvassistant.util.SharedPrefs;
import com.tormero.anlvassistant.util.StoragePaths;
import com.tormero.anlvassistant.view.ViewfinderView;
import com.kernal.passport.sdk.utils.CameraParametersUtils;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class TakePhotoActivity extends StepActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * Taken from previewSurface in onStart, before onResume, so startPreview and surfaceCreated
     * can bind the camera to it.
     */
    private SurfaceHolder surfaceHolder;

    /**
     * Null whenever no camera is open; releaseCamera, surfaceDestroyed and switchCamera all reset
     * it, and most methods return early when it is null.
     */
    private Camera camera;
    private CameraParametersUtils cameraParamsUtils;

    /**
     * Filled from cameraParamsUtils in startPreview, and rolled back to the camera's previous
     * sizes if the camera rejects them, so saveCroppedPicture always sees the sizes actually
     * applied.
     */
    private int previewWidth, previewHeight;
    private int pictureWidth, pictureHeight;
    /**
     * Recomputed from the decoded picture on every save; for activity types 1, 3 and 4 they end up
     * equal to the width and height of the saved image after rotation.
     */
    int cropWidth, cropHeight;

    TextView typeText;
    TextView step2Button;
    SurfaceView previewSurface;
    TextView serialText;
    LinearLayout infoLayout;

    ImageView switchCameraButton;
    ImageView shutterButton;
    ImageView lastImageView;
    TextView step1Button;
    TextView step3Button;
    RelativeLayout lastImageLayout;
    ViewfinderView viewfinder;

    private int cameraPosition = 0;//0代表后置摄像头，1代表前置摄像头
    /**
     * Index passed to Camera.open; switchCamera sets it to the first camera found facing the other
     * way, and onResume resets it to 0.
     */
    private int cameraIndex = 0;
    /**
     * True from takePicture until pictureCallback finishes, so a second shot or a camera switch
     * cannot start while a picture is being processed.
     */
    private boolean capturing = false;

    private ToneGenerator toneGenerator;

    /**
     * Single-thread scheduler owned by openCamera; it is replaced whenever the auto-focus task is
     * rescheduled and shut down in releaseCamera and onPause.
     */
    private ScheduledExecutorService autoFocusExecutor;
    // target pixel area when scaling pictures of activity type 1
    private final double targetArea = 109921.0;
    /**
     * Periodic auto-focus job; openCamera schedules a new one only when this is null or cancelled,
     * which keeps one task running per open camera.
     */
    private Future autoFocusTask = null;
    private Camera.Parameters cameraParameters;
    private List<Camera.Size> supportedPreviewSizes;
    private String serialNumber;

    private int activityType;

    /**
     * Chooses ID card (0) or passport (1) recognition in the test branches; switchCamera flips it
     * with 1 - testType.
     */
    int testType = 0;

    /**
     * Configures titles, steps and visible widgets from the "activity_type" extra, which defaults
     * to 0 and then falls to the default case. initTitleBar runs first, so cases 3, 4 and 5
     * override its title bar color with colorTitleBar2.
     */
    void setupByActivityType() {
        cameraParamsUtils = new CameraParametersUtils(mThis);

        initTitleBar();

        Intent it = getIntent();
        activityType = it.getIntExtra("activity_type", 0);
        switch (activityType) {
            case 1://无证查验预览
                setStep(2, 1);

                titleText.setText("无证查验");
                serialText.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.GONE);
                break;
            case 3://人证核验预览
                setStep(1, 3);

                serialNumber = it.getStringExtra("serialNumber");
                titleText.setText("人证核验");
                serialText.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.GONE);

                setActionBar(R.color.colorTitleBar2, R.id.wzhy2_layout);
                break;
            case 4://证件预览
                setStep(0, 4);

                // A missing "pic_type" extra yields 9999, which is passed to
                // AppState.getCertificateTypeName as it stands.
                int certType = it.getIntExtra("pic_type", 9999);
                typeText.setText(AppState.getCertificateTypeName(certType));
                titleText.setText("上传照片");
                serialText.setVisibility(View.GONE);
                switchCameraButton.setVisibility(View.GONE);
                rightBtn.setVisibility(View.VISIBLE);
                rightBtn.setText("下一步");
                rightBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Request code 7 is matched in onActivityResult, which forwards a
                        // successful result to this screen's caller and finishes.
                        PicSelectActivity_.intentBuilder(mThis).extra("type",typeText.getText().toString()).startForResult(7);
                    }
                });
                setActionBar(R.color.colorTitleBar2, R.id.wzhy2_layout);

                onImagePath(null);
                break;
            case 5://附加预览
                setStep(0, 4);

                typeText.setText("附件照片");
                titleText.setText("上传照片");
                serialText.setVisibility(View.GONE);
                switchCameraButton.setVisibility(View.GONE);
                rightBtn.setVisibility(View.VISIBLE);
                rightBtn.setText("下一步");
                rightBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Uses request code 10 so that onActivityResult handles it the same way as
                        // case 4.
                        PicSelectActivity_.intentBuilder(mThis).extra("type",typeText.getText().toString()).startForResult(10);
                    }
                });
                setActionBar(R.color.colorTitleBar2, R.id.wzhy2_layout);

                onImagePath(null);
                break;
            default:
                setStep(0, 2);

                titleText.setText("附加照片");
                typeText.setText("附件照片");

                serialText.setVisibility(View.GONE);
                break;
        }

        if ("reg".equals("ocrTest")) {
            leftBtn.setVisibility(View.GONE);
            rightBtn.setVisibility(View.GONE);

            titleText.setText("OCR网络识别测试");
            typeText.setText("身份证");
        }

    }

    void onImagePath(String imagePath) {
    }

    private void initTitleBar() {
        setActionBar(R.color.colorTitleBar1, R.id.wzhy2_layout);

        leftBtn.setVisibility(View.VISIBLE);

        rightBtn.setVisibility(View.GONE);
    }

    /**
     * Opens the camera at cameraIndex if none is open, makes sure one auto-focus task is
     * scheduled, and has cameraParamsUtils work out the preview and picture sizes that
     * startPreview later reads. Any failure is passed to Timber.e and the camera may stay null.
     */
    private void openCamera() {
        synchronized (this) {
            try {
                if (camera == null) {
                    camera = Camera.open(cameraIndex);
                }

                // Shutting down the old executor before creating a new one means a rescheduled
                // task never leaves an earlier thread running.
                if (autoFocusTask == null || autoFocusTask.isCancelled()) {
                    if (autoFocusExecutor != null && !autoFocusExecutor.isShutdown()) {
                        autoFocusExecutor.shutdown();
                    }
                    autoFocusExecutor = new ScheduledThreadPoolExecutor(1);
                    // The first focus happens 200 ms after scheduling and then every 2500 ms until
                    // the task is cancelled.
                    autoFocusTask = autoFocusExecutor.scheduleAtFixedRate(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (this) {
                                if (camera == null) return;
                                try {
                                    autoFocus();
                                } catch (Exception ex) {
                                    Timber.e(ex);
                                }
                            }
                        }
                    }, 200, 2500, TimeUnit.MILLISECONDS);
                }

                cameraParameters = camera.getParameters();
                supportedPreviewSizes = cameraParameters.getSupportedPreviewSizes();
                // Fills the preHeight/preWidth and picHeight/picWidth fields that startPreview
                // copies, so the sizes follow the camera that was just opened.
                cameraParamsUtils.getCameraPreParameters(camera, 0, supportedPreviewSizes);
                cameraParamsUtils.getCameraPicParameters(camera);
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }
    }

    /**
     * Cancels auto-focus before releasing the camera so the scheduled job does not run against a
     * camera being torn down; the preview callback is detached before stopPreview and release.
     */
    public void releaseCamera() {
        synchronized (this) {
            try {
                if (autoFocusTask != null && !autoFocusTask.isCancelled()) {
                    autoFocusTask.cancel(true);
                    autoFocusTask = null;
                }

                if (autoFocusExecutor != null && !autoFocusExecutor.isShutdown()) {
                    autoFocusExecutor.shutdown();
                }

                if (camera != null) {
                    camera.setPreviewCallback(null);
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            } catch (Exception ex) {
                Timber.v(ex);
            }
        }
    }

    /**
     * Applies focus, format and exposure in a first setParameters call, then the sizes in a second
     * one, so a rejected size still leaves the other settings in effect.
     */
    public void startPreview() {
        synchronized (this) {
            try {
                if (camera == null) {
                    camera = Camera.open(cameraIndex);
                }

                // These values come from the last openCamera call; if it never succeeded,
                // cameraParamsUtils holds whatever it had before.
                previewHeight = cameraParamsUtils.preHeight;
                previewWidth = cameraParamsUtils.preWidth;
                pictureHeight = cameraParamsUtils.picHeight;
                pictureWidth = cameraParamsUtils.picWidth;

                cameraParameters = camera.getParameters();
                List<String> focusModes = cameraParameters.getSupportedFocusModes();
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
                cameraParameters.setPictureFormat(PixelFormat.JPEG);
                cameraParameters.setExposureCompensation(0);

                try {
                    camera.setPreviewDisplay(surfaceHolder);
                } catch (IOException ex) {
                    Timber.e(ex);
                }
                camera.setPreviewCallback(this);

                try {
                    camera.setParameters(cameraParameters);
                } catch (Exception ex) {
                    Timber.e(ex);
                }

                // The sizes in force before the new ones are recorded so that the catch below can
                // restore the fields to match the camera's real state.
                Camera.Size oldPreviewSize = cameraParameters.getPreviewSize();
                Camera.Size oldPicSize = cameraParameters.getPictureSize();

                try {
                    cameraParameters.setPreviewSize(previewWidth, previewHeight);
                    cameraParameters.setPictureSize(pictureWidth, pictureHeight);

                    camera.setParameters(cameraParameters);
                } catch (Exception ex) {
                    previewWidth = oldPreviewSize.width;
                    previewHeight = oldPreviewSize.height;
                    pictureWidth = oldPicSize.width;
                    pictureHeight = oldPicSize.height;

                    Timber.e("设置相机参数失败：，恢复previewSize=%s,pictureSize=%s", JsonUtils.toJson(oldPreviewSize), JsonUtils.toJson(oldPicSize));

                    Timber.e(ex);
                }

                Timber.d("PREVIEW_WIDTH:" + previewWidth + "---PREVIEW_HEIGHT：" + previewHeight);
                Timber.d("PICTURE_WIDTH:" + pictureWidth + "---PICTURE_HEIGHT：" + pictureHeight);

                // The viewfinder overlay gets the same 0.7 by 0.5 ratios that saveCroppedPicture
                // uses for activity types other than 1, 3 and 4.
                viewfinder.setRatio(cropWidthRatio, cropHeightRatio);
                // The preview is rotated 90 degrees for portrait display, which is why
                // saveCroppedPicture compares picture width with previewHeight and picture height
                // with previewWidth.
                camera.setDisplayOrientation(90);
                camera.startPreview();
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
    }

    /**
     * Starts one auto-focus pass only when FOCUS_MODE_AUTO is supported. If the call throws, the
     * preview is restarted so frames keep flowing.
     */
    public void autoFocus() {
        synchronized (this) {
            // No focus pass while a picture is being taken: it would fail and restart the preview.
            if (camera == null || capturing) return;
            try {
                if (camera.getParameters().getSupportedFocusModes() != null && camera.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                        }
                    });
                } else {
                    Timber.d(getString(R.string.unsupport_auto_focus));
                }
            } catch (Exception ex) {
                camera.stopPreview();
                camera.startPreview();

                Timber.e(ex);
            }
        }
    }

    /**
     * Creates the ToneGenerator on the first shot and reuses it for later shots, playing a beep
     * when the shutter fires.
     */
    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 0);
            }
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
        }
    };

    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            synchronized (this) {
                // A null or empty path means the picture could not be saved, and the else branch
                // shows a failure message.
                String filePath = saveCroppedPicture(data);
                if (!TextUtils.isEmpty(filePath)) {

                    if ("reg".equals("ocrTest")) {

                        File file = new File(filePath);

                        RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), file);

                        Consumer<Idcard> idcardConsumer = new Consumer<Idcard>() {

                            @Override
                            public void accept(Idcard idcard) throws Exception {
                                dialog.dismiss();
                                Timber.e(JsonUtils.toJson(idcard));
                                AppState.setIdcard(idcard);
                                NetRecogResultActivity_.intentBuilder(mThis).extra("testType", testType).start();
                            }
                        };
                        Consumer<Passport> passportConsumer = new Consumer<Passport>() {

                            @Override
                            public void accept(Passport passport) throws Exception {
                                dialog.dismiss();
                                Timber.e(JsonUtils.toJson(passport));
                                AppState.setPassport(passport);
                                NetRecogResultActivity_.intentBuilder(mThis).extra("testType", testType).start();
                            }
                        };

                        Consumer<Throwable> errorConsumer = new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                dialog.dismiss();
                                showMessage("请求失败");
                                Timber.e(throwable);
                            }
                        };

                        // testType 0 sends the file for ID card recognition and any other value
                        // sends it for passport recognition; both results are stored in AppState
                        // before the result screen opens.
                        if (testType == 0) {
                            dialog.show();
                            Flowable<Idcard> idcardRequest = AlApplication.component.recognizeIdCard("http://imgs-sandbox.intsig.net/icr/recognize_id_card?user=YOUR_USER&password=YOUR_PASSWORD&head_portrait=1&crop_image=1&id_number_image=1&recognize_mode=1", requestBody);
                            idcardRequest.compose(ALSchedulers.main_io()).subscribe(idcardConsumer, errorConsumer);
                        } else {
                            //护照信息识别接口
                            dialog.show();
                            Flowable<Passport> passportRequest = AlApplication.component.recognizePassport("http://imgs-sandbox.intsig.net/icr/recognize_passport?user=YOUR_USER&password=YOUR_PASSWORD&head_portrait=1&crop_image=1&id_number_image=1&recognize_mode=1", requestBody);
                            passportRequest.compose(ALSchedulers.main_io()).subscribe(passportConsumer, errorConsumer);
                        }
                    } else {
                        // Type 3 opens the comparison preview with the file and serial number,
                        // type 4 keeps shooting, and every other type returns "filePath" to the
                        // caller with RESULT_OK and finishes.
                        switch (activityType) {
                            case 3://人证比对
                                RzhyPreviewActivity_.intentBuilder(mThis).extra("filePath", filePath).extra("serialNumber", serialNumber).startForResult(3);
                                break;
                            case 4://证件上传
                                onImagePath(filePath);

                                // Camera.takePicture stops the preview, so it is restarted here
                                // for the next certificate photo.
                                camera.startPreview();
                                break;
                            default:
                                try {
                                    Intent it = new Intent();
                                    it.putExtra("filePath", filePath);

                                    setResult(RESULT_OK, it);
                                    finish();
                                } catch (Exception ex) {
                                    Timber.e(ex);
                                }
                                break;
                        }
                    }
                } else {
                    showMessage("提示", "拍照失败", null);
                }

                // Reached on every path, including a failed save, so the shutter becomes usable
                // again.
                capturing = false;
                shutterButton.setVisibility(View.VISIBLE);
            }
        }
    };

    private final float cropWidthRatio = 0.7f;
    private final float cropHeightRatio = 0.5f;

    /**
     * Guarded by isFastDoubleClick and the capturing flag, so only one capture is in progress at a
     * time. The shutter button is hidden until pictureCallback or the catch below restores it.
     */
    void takePicture() {
        if (isFastDoubleClick()) {
            return;
        }

        synchronized (this) {
            if (!capturing && camera != null) {
                capturing = true;
                shutterButton.setVisibility(View.INVISIBLE);
                try {
                    camera.takePicture(shutterCallback, null, pictureCallback);
                } catch (Exception ex) {
                    showMessage("相机出错，请重拍");
                    Timber.e(ex);

                    capturing = false;
                    shutterButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Looks for the first camera whose facing is opposite to cameraPosition, releases the current
     * one, saves the new position and index to the "anlv_assistant" preferences, then reopens and
     * restarts the preview. If no such camera exists the loop ends and the current camera is kept.
     */
    public void switchCamera() {
        if (isFastDoubleClick()) {
            return;
        }

        if ("reg".equals("ocrTest")) {
            testType = 1 - testType;
            switch (testType) {
                case 0:
                    typeText.setText("身份证");
                    break;
                case 1:
                    typeText.setText("护照");
                    break;
            }
            Timber.e("testType=%d", testType);
            return;
        }

        synchronized (this) {
            if (camera == null) {
                return;
            }

            // Switching while a shot is in progress would release the camera before
            // pictureCallback runs, so the request is ignored.
            if (capturing) return;

            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int cameraCount = Camera.getNumberOfCameras();
            for (int i = 0; i < cameraCount; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraPosition == 0) {
                    if (Camera.CameraInfo.CAMERA_FACING_FRONT == cameraInfo.facing) {
                        camera.stopPreview();
                        camera.setPreviewCallback(null);
                        camera.release();
                        camera = null;

                        cameraPosition = 1;
                        cameraIndex = i;

                        SharedPrefs sp = new SharedPrefs("anlv_assistant");
                        sp.writeInt("camera_pos", cameraPosition);
                        sp.writeInt("camera_index", cameraIndex);

                        openCamera();
                    } else {
                        continue;
                    }
                } else {
                    if (Camera.CameraInfo.CAMERA_FACING_BACK == cameraInfo.facing) {
                        camera.stopPreview();
                        camera.setPreviewCallback(null);
                        camera.release();
                        camera = null;

                        cameraPosition = 0;
                        cameraIndex = i;

                        SharedPrefs sp = new SharedPrefs("anlv_assistant");
                        sp.writeInt("camera_pos", cameraPosition);
                        sp.writeInt("camera_index", cameraIndex);

                        openCamera();
                    } else {
                        continue;
                    }
                }

                // Only reached after a matching camera was opened, because non-matching entries
                // hit continue; break stops the scan at the first match.
                startPreview();
                break;
            }
        }
    }

    /**
     * Only request codes 7 and 10 are handled; on RESULT_OK the selection result is passed
     * straight through to this screen's caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 7:
            case 10:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
        }
    }

    /**
     * Decodes the JPEG, crops and rotates or centre-crops it by activity type, scales it for type
     * 1, writes a temporary file, then compresses it into a second file. It returns the compressed
     * path, the temporary path if compression reports a size of 0 or less, or null on IOException.
     */
    private String saveCroppedPicture(byte[] data) {
        String oldFilePath = StoragePaths.ROOT_DIR + System.currentTimeMillis() + "_temp.jpg";
        String newFilePath = StoragePaths.ROOT_DIR + System.currentTimeMillis() + "_dest.jpg";
        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            File rootDir = new File(StoragePaths.ROOT_DIR);
            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }
            File oldFile = new File(oldFilePath);
            if (!oldFile.exists()) {
                oldFile.createNewFile();
            }

            // Example for types 1, 3 and 4 with a 1920x1080 picture from the back camera:
            // cropWidth = 756 and cropHeight = 960, the viewfinder's 0.7 and 0.5 of the upright
            // picture. The region starts at (480, 162) and is 960 wide and 756 tall, and the 90
            // degree rotation turns it into a 756x960 image.
            if (1 == activityType ||
                    3 == activityType ||
                    4 == activityType) {
                Matrix matrix = new Matrix();
                // The bound passes the preview size with width and height swapped to account for
                // the 90 degree display rotation.
                if (bitmap.getWidth() > previewHeight || bitmap.getHeight() > previewWidth) {
                    bitmap = ImageUtils.decodeSampledBitmap(bitmap, previewHeight, previewWidth);
                }
                matrix.reset();
                // The front camera (cameraPosition 1) needs 270 degrees rather than 90 to come out
                // upright.
                if (cameraPosition == 1) {
                    matrix.postRotate(270f);
                } else {
                    matrix.postRotate(90f);
                }
                this.cropWidth = (int) (bitmap.getHeight() * cropWidthRatio);
                this.cropHeight = (int) (bitmap.getWidth() * cropHeightRatio);

                int ox = 0, oy = 0, ow, oh;
                // When the picture is too small for the swapped crop box, the whole picture is
                // rotated without cropping.
                if (bitmap.getWidth() >= this.cropHeight && bitmap.getHeight() >= this.cropWidth) {
                    ox = (bitmap.getWidth() - this.cropHeight) / 2;
                    oy = (bitmap.getHeight() - this.cropWidth) / 2;
                    ow = this.cropHeight;
                    oh = this.cropWidth;
                } else {
                    ox = 0;
                    oy = 0;
                    ow = bitmap.getWidth();
                    oh = bitmap.getHeight();
                }
                bitmap = Bitmap.createBitmap(bitmap, ox, oy, ow, oh, matrix, true);
            } else {
                // Centre crop of 70% of the width and 50% of the height; a 1920x1080 picture gives
                // a 1344x540 region starting at (288, 270).
                this.cropWidth = (int) (bitmap.getWidth() * cropWidthRatio);
                this.cropHeight = (int) (bitmap.getHeight() * cropHeightRatio);
                if (bitmap.getWidth() >= this.cropWidth && bitmap.getHeight() >= this.cropHeight) {
                    int ox = (bitmap.getWidth() - this.cropWidth) / 2;
                    int oy = (bitmap.getHeight() - this.cropHeight) / 2;

                    bitmap = Bitmap.createBitmap(bitmap,
                            ox,
                            oy,
                            this.cropWidth,
                            this.cropHeight);
                }
            }
            if (1 == activityType) {
                // Scale factor = sqrt(targetArea / crop area); with the 756x960 crop above it is
                // sqrt(109921 / 725760), about 0.389.
                float scale = (float) Math.sqrt(targetArea / (this.cropWidth * this.cropHeight));
                bitmap = ImageUtils.scaleBitmap(bitmap, scale);
            }
            ImageUtils.saveBitmap(bitmap, oldFile);
            // The bitmap is recycled after it has been written, since only the file is used from
            // here on.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }

            int actSize = ImageUtils.compressFile(oldFile, newFilePath);
            if (actSize <= 0) {
                return oldFilePath;
            }
            // The temporary file is deleted only when compression produced the second file.
            oldFile.delete();
            return newFilePath;
        } catch (IOException ex) {
            Timber.e(ex);
        }
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From API 19 the navigation bar is hidden in immersive mode so the preview fills the
        // screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            getWindow().setAttributes(params);
        }
    }

    @Override
    protected void onDestroy() {
        if (toneGenerator != null) {
            toneGenerator.release();
        }
        super.onDestroy();
    }

    /**
     * Turns off keep-screen-on and stops auto-focus before releasing the camera, so no focus job
     * runs while the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (autoFocusTask != null && !autoFocusTask.isCancelled()) {
            autoFocusTask.cancel(true);
            autoFocusTask = null;
        }
        if (autoFocusExecutor != null && !autoFocusExecutor.isShutdown()) {
            autoFocusExecutor.shutdown();
        }
        releaseCamera();
    }

    /**
     * Always starts on the back camera at index 0, regardless of the position saved by
     * switchCamera, then opens and previews in the order startPreview needs. capturing is cleared
     * in case a shot was interrupted by a pause.
     */
    @Override
    protected void onResume() {
        super.onResume();

        cameraPosition = 0;
        cameraIndex = 0;//使用后置摄像头
        openCamera();
        startPreview();
        capturing = false;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering the callback here, before onResume opens the camera, lets surfaceCreated and
        // surfaceDestroyed act on the camera as the surface comes and goes.
        surfaceHolder = previewSurface.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Timber.w("surfaceChanged");
    }

    /**
     * Binds the preview to the newly created surface, and reapplies focus, format and exposure
     * only when the camera lists both torch and off flash modes. On the "MX4" model the preview is
     * stopped before this and started again afterwards.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        synchronized (this) {
            if (camera != null) {
                try {
                    cameraParameters = camera.getParameters();
                    if ("MX4".equals(Build.MODEL)) {
                        camera.stopPreview();
                    }

                    try {
                        camera.setPreviewDisplay(surfaceHolder);
                    } catch (IOException ex) {
                        Timber.e(ex);
                    }
                    if (cameraParameters.getSupportedFlashModes() != null &&
                            cameraParameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH) &&
                            cameraParameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_OFF)) {
                        if (cameraParameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        }
                        cameraParameters.setPictureFormat(PixelFormat.JPEG);
                        cameraParameters.setExposureCompensation(0);
                        camera.setPreviewCallback(this);
                        camera.setParameters(cameraParameters);
                    }

                    if ("MX4".equals(Build.MODEL)) {
                        camera.startPreview();
                    }
                } catch (Exception ex) {
                    Timber.e(ex);
                }
            }
        }
    }

    /**
     * Releases the camera when the surface goes away; onResume opens a new one the next time the
     * activity returns.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        synchronized (this) {
            try {
                if (camera != null) {
                    camera.setPreviewCallback(null);
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }
    }
}
