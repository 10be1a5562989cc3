/*
 * Shows one image full screen, from a local path or a URL, and can let the user rotate it a
 * quarter turn at a time. initFromIntent reads the extras, checks the source, and sets up the load
 * options and the first load. rotateImage changes the shared rotation and reloads. Leaving with a
 * non-zero rotation goes through confirmSaveRotation, which runs ImageUtils.rotateImage off the
 * main thread and returns RESULT_OK, or finishes without it.
 */
package com.tormero.anlvassistant.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.activity.base.FullScreenActivity;
import com.tormero.anlvassistant.service.ApiClient;
import com.tormero.anlvassistant.util.ImageUtils;
import com.tormero.anlvassistant.util.StringUtils;
import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;

public class BigImageViewerActivity extends FullScreenActivity {

    PhotoView bigPhotoView;
    ImageView rotateBtn;
    ImageView backBtn;

    String filePath;
    boolean canRotate;
    boolean isUrl;

    /**
     * Degrees applied to the image; it stays one of 0, 90, 180 or 270.
     */
    int rotation = 0;
    //加载占位图，加载失败时的图片
    RequestOptions requestOptions = new RequestOptions();

    void initFromIntent() {
        Intent intent = getIntent();
        filePath = intent.getStringExtra("filepath");
        canRotate = intent.getBooleanExtra("canRotate", false);
        isUrl = intent.getBooleanExtra("isUrl", false);
        if (StringUtils.isEmpty(filePath)) {
            showMessage("文件不存在");
            finish();
            return;
        }
        // A missing file ends the screen only for local paths. A URL is not checked here, so a
        // failed load shows the error drawable instead.
        if (!new File(filePath).exists() && !isUrl) {
            showMessage("文件不存在");
            finish();
            return;
        }

        bigPhotoView.enable();

        if (canRotate) {
            rotateBtn.setVisibility(View.VISIBLE);
        } else {
            rotateBtn.setVisibility(View.GONE);
        }

        // Disk and memory caching are both off, so each reload, including one after a rotation,
        // fetches the source again. Images are requested at 1000 by 1000, and text drawables mark
        // the loading and failed states.
        requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .override(1000, 1000)
                .placeholder(TextDrawable.builder().beginConfig().fontSize((int) getResources().getDimension(R.dimen.activity_large_textsize)).endConfig().buildRect("加载中...", Color.BLACK))
                .error(TextDrawable.builder().beginConfig().textColor(Color.RED).fontSize((int) getResources().getDimension(R.dimen.activity_large_textsize)).endConfig().buildRect("加载失败", Color.GRAY));

        loadImage();

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastDoubleClick()) {
                    return;
                }
                // Same rule as onBackClick: leaving with a pending rotation asks first.
                if (canRotate && rotation != 0) {
                    confirmSaveRotation();
                    return;
                }
                finish();
            }
        });
    }

    private void loadImage() {
        // Passes a rotation transformation for the current angle to the shared options on every
        // load.
        requestOptions.transform(new ImageUtils.RotateTransformation(activity, rotation));
        RequestBuilder<Drawable> builder = null;
        if (isUrl) {
            // Remote images carry the API client's session id as a cookie, so the request uses the
            // same session as the API calls.
            com.bumptech.glide.load.model.GlideUrl glideUrl = new com.bumptech.glide.load.model.GlideUrl(
                    filePath, new LazyHeaders.Builder().addHeader("Cookie", "JSESSIONID=" + ApiClient.sessionId).build());
            builder = Glide.with(activity).load(glideUrl);
        } else {
            builder = Glide.with(activity).load(filePath);
        }
        builder.apply(requestOptions).into(bigPhotoView);
    }

    private void confirmSaveRotation() {
        // Confirming shows a progress dialog and does the rotation on an io thread. The result is
        // handled on the main thread, where the dialog is closed before the screen finishes.
        // Declining finishes without setting a result.
        showMessageCancel("提示", "图片是否要旋转？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //执行旋转
                activity.dialog.show();
                Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                        // The emitted value only signals that rotateImage returned; an exception
                        // from it goes to the error consumer below.
                        ImageUtils.rotateImage(filePath, rotation);
                        e.onNext(1);
                    }
                })
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.functions.Consumer<Integer>() {
                            @Override
                            public void accept(Integer o) throws Exception {
                                activity.dialog.dismiss();
                                setResult(RESULT_OK);
                                finish();
                            }
                        }, new io.reactivex.functions.Consumer<Throwable>() {
                            // A failed rotation sets RESULT_CANCELED, so callers keep the photo
                            // they showed.
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                activity.dialog.dismiss();
                                timber.log.Timber.e(throwable);
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        });
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //不旋转
                finish();
            }
        });
    }

    void onBackClick() {
        if (isFastDoubleClick()) {
            return;
        }

        if (canRotate && rotation != 0) {
            confirmSaveRotation();
            return;
        }
        finish();
    }

    void rotateImage() {
        if (isFastDoubleClick()) {
            return;
        }
        //逆时针旋转
        rotation += 270;
        // Adding 270 and then taking mod 360 cycles the angle 0 → 270 → 180 → 90 → 0. After four
        // taps, leaving no longer asks to save.
        rotation %= 360;
        loadImage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press is intercepted; repeats and other keys take the
        // default path.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (canRotate && rotation != 0) {
                confirmSaveRotation();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
