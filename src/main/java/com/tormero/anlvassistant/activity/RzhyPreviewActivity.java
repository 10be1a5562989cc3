/*
 * Shows a captured photo full-screen as step 2 of 3 and uploads it as a multipart form. The form
 * carries the serial number, a fixed source value, the app version and the hotel code from the
 * scanned QR data. The subclass binds fullPhotoView and then calls initPreview. initPreview reads
 * the file path and serial number from the launching intent, decodes the bitmap and enlarges it if
 * it is narrow, and wires the right title button to the upload. A successful upload returns to the
 * main screen and clears the activities stacked above it.
 */
package com.tormero.anlvassistant.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.View;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.update.ResultCallback;
import com.tormero.anlvassistant.activity.base.StepActivity;
import com.tormero.anlvassistant.util.AppState;
import com.tormero.anlvassistant.util.ImageUtils;
import com.bm.library.PhotoView;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 人证核验界面
 */
public class RzhyPreviewActivity extends StepActivity {

    /**
     * Bound from the layout before initPreview runs, which switches on its zoom handling through
     * enable().
     */
    PhotoView fullPhotoView;

    /**
     * Both are read from intent extras in initPreview and used later by the upload click handler,
     * so a missing extra only fails at upload time, inside the try block.
     */
    String filePath = null, serialNumber = null;

    /** 预览图片的最小显示宽度占屏幕宽度的比例 */
    final double widthRatio = 0.6;

    private void initViews() {
        setStatusBarStyle(R.color.colorTitleBar2);
        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText("上传");
        titleText.setText("人证核验");
    }

    void initPreview() {
        initViews();
        setStep(2, 3);
        Intent intent = getIntent();
        filePath = intent.getStringExtra("filePath");
        serialNumber = intent.getStringExtra("serialNumber");

        // Cancelling the shared progress dialog hands off to dispose() from the base class.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dispose();
            }
        });

        // If decoding returns null the preview stays empty, but the upload button still sends the
        // file at filePath.
        Bitmap bitmap = ImageUtils.decodeBitmap(filePath);
        if (bitmap != null) {
            fullPhotoView.enable();

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels, height = displayMetrics.heightPixels;
            // Example: on a 1080-pixel-wide screen the threshold is 648, so a 400-pixel-wide
            // bitmap gets ratio 1.62 on both axes and becomes about 648 wide with the same aspect
            // ratio; bitmaps at least 648 wide are shown unscaled.
            if (bitmap.getWidth() < width * widthRatio) { // 如果原图就小于缩小后的截图，则进行适当的放大
                double ratio = width * widthRatio / bitmap.getWidth();
                Matrix matrix = new Matrix();
                matrix.reset();
                matrix.postScale((float) ratio, (float) ratio);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                fullPhotoView.setImageBitmap(bitmap);
            } else {
                fullPhotoView.setImageBitmap(bitmap);
            }
        }

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeat taps so one tap sends one upload.
                if (isFastDoubleClick()) return;
                try {
                    File file = new File(filePath);

                    // The photo is declared as image/png whatever its extension, under the form
                    // field name checkPhoto.
                    RequestBody photoBody = RequestBody.create(MediaType.parse("image/png"), file);
                    MultipartBody.Part photoPart = MultipartBody.Part.createFormData("checkPhoto", file.getName(), photoBody);
                    RequestBody serialNumberBody = RequestBody.create(MediaType.parse("text/plain"), serialNumber);
                    // The information source field is always the literal "1".
                    RequestBody infoSourceBody = RequestBody.create(MediaType.parse("text/plain"), "1");

                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    // Example: versionName "2.1" with versionCode 15 gives the string "2.1.15".
                    RequestBody clientVersionBody = RequestBody.create(MediaType.parse("text/plain"), packageInfo.versionName + "." + packageInfo.versionCode);

                    // Reads the QR data that ScanQrCodeActivity stored in AppState; if none is
                    // stored this throws and the catch below shows the error.
                    RequestBody hotelCodeBody = RequestBody.create(MediaType.parse("text/plain"), AppState.getQrCodeData().getHotelCode());

                    // Only the success path is handled in this callback.
                    sendRequest(AlApplication.component.addCheckPhoto(photoPart, serialNumberBody, infoSourceBody, clientVersionBody, hotelCodeBody),
                            true, true, new ResultCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            showMessage("上传成功");
                            // FLAG_ACTIVITY_CLEAR_TOP brings back an existing main screen and
                            // finishes the activities above it, including this one.
                            MainActivity_
                                    .intentBuilder(mThis)
                                    .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    .start();
                        }
                    });
                } catch (Throwable e) {
                    // Any failure while building the request, such as a failed package lookup or a
                    // null field value, is shown as a dialog and nothing is sent.
                    showMessage("提示", e.toString(), null);
                }
            }
        });

    }

    /**
     * Nothing to reload here; the preview is built once in initPreview.
     */
    @Override
    protected void refresh() {

    }
}
