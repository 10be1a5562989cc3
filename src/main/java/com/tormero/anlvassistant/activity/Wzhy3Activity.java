/*
 * Third step of an ID-less check: it shows the captured portrait and the entered name and ID
 * number, and on the right title button submits them to the server. A successful submit shows a
 * round progress dialog and hands the server's Verification to handleVerification. While the
 * result is still 0, a one-shot task is scheduled each second and posts message 0 to the
 * main-thread handler, which advances progress and queries the server every tenth tick. A final
 * result, a server error or reaching maxProgress opens Wzhy4Activity_ with request code 5.
 * onActivityResult then finishes this screen or resubmits. cancelVerification is the single
 * teardown point for the dialog, the task and the executor.
 */
package com.tormero.anlvassistant.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import timber.log.Timber;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.activity.base.StepActivity;
import com.tormero.anlvassistant.entity.Verification;
import com.tormero.anlvassistant.entity.ALException;
import com.tormero.anlvassistant.d.IdNumberKeyListener;
import com.tormero.anlvassistant.update.ResultCallback;
import com.tormero.anlvassistant.util.AppState;
import com.tormero.anlvassistant.util.MaskTransformation;
import com.tormero.anlvassistant.util.StringUtils;
import com.tormero.anlvassistant.widget.RoundProgressDialog;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class Wzhy3Activity extends StepActivity {

    LinearLayout editLayout;
    EditText nameEdit;
    EditText certificateEdit;
    ImageView headPhoto;

    /**
     * Id taken from the latest server Verification in handleVerification. Every poll query sends
     * it, so it must be set before the first tenth tick.
     */
    String verificationId;
    /**
     * Counts handler ticks, roughly one per second, from 0 up to maxProgress. It doubles as the
     * dialog's progress value, and cancelVerification resets it to 0.
     */
    int progress;
    // 执行任务的Future，用于取消任务
    private ScheduledExecutorService scheduler;
    private Future<?> scheduledTask = null;
    /**
     * Created in initContent. The callbacks and cancelVerification dereference it, so initContent
     * must have run before any of them.
     */
    private RoundProgressDialog progressDialog = null;
    final int maxProgress = 100;

    /**
     * 设置头部
     */
    private void setupTitleBar() {
        setStatusBarStyle(R.color.colorTitleBar1);
        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setText("查验");
        rightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // 防止重复提交
                if (isFastDoubleClick()) {
                    return;
                }
                // Both values are trimmed, so input made only of spaces counts as empty.
                String name = nameEdit.getText().toString().trim();
                String certificate = certificateEdit.getText().toString().trim();
                if (StringUtils.isEmpty(name)) {
                    showMessage("请输入姓名");
                    return;
                }
                if (StringUtils.isEmpty(certificate)) {
                    showMessage("请输入身份证号");
                    return;
                }
                // validateIdNumber returns an empty message for a valid number. Any text it returns is
                // shown as the rejection reason.
                String message = StringUtils.validateIdNumber(certificate);
                if (!StringUtils.isEmpty(message)) {
                    showMessage(message);
                    return;
                }
                // The values are stored under setFrontImagePath and setBackImagePath. initContent
                // reads them back through the matching getters to prefill the fields when this
                // screen is created again.
                AppState.setFrontImagePath(name);
                AppState.setBackImagePath(certificate);

                File portrait = new File(AppState.getPortraitImagePath());
                // The portrait file is checked before the request is built, so a deleted photo
                // stops here with a dialog instead of failing inside the upload.
                if (!portrait.exists()) {
                    showMessage("提示", "照片已被意外删除，请重新拍照", null);
                    return;
                }
                RequestBody portraitBody = RequestBody.create(MediaType.parse("text/plain"), portrait);
                MultipartBody.Part portraitPart = MultipartBody.Part.createFormData("checkPhoto", portrait.getName(), portraitBody);

                // The multipart submission carries the photo under "checkPhoto", then name and
                // certificate, followed by three empty text parts.
                sendRequest(AlApplication.component.addVerification(portraitPart,
                        RequestBody.create(MediaType.parse("text/plain"), name),
                        RequestBody.create(MediaType.parse("text/plain"), certificate),
                        RequestBody.create(MediaType.parse("text/plain"), ""),
                        RequestBody.create(MediaType.parse("text/plain"), ""),
                        RequestBody.create(MediaType.parse("text/plain"), "")), true, true, new ResultCallback<Verification>() {
                    @Override
                    public void onSuccess(Verification model) {
                        Timber.d(new Gson().toJson(model));
                        // Progress is reset and the dialog is shown at 0 before
                        // handleVerification, which either starts the one-second polling (result
                        // 0) or finishes straight away.
                        progress = 0;
                        progressDialog.show();
                        progressDialog.setMax(maxProgress);
                        progressDialog.setProgress(0);
                        handleVerification(model);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (throwable instanceof ALException) {
                            ALException resultException = (ALException) throwable;
                            // Code 211 shows a dialog whose button returns RESULT_OK and closes
                            // this screen. Code 400 tears the verification down. Other failures
                            // leave the screen as it was.
                            if (211 == resultException.getErrorCode()) {
                                showMessage("提示", "您未开通无证查验权限", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });
                            } else if (400 == resultException.getErrorCode()) {
                                cancelVerification();
                            } else {
                                resultException.getErrorCode();
                            }
                        }
                    }
                });
            }
        });
        rightBtn.setVisibility(View.VISIBLE);
        titleText.setText("无证查验");
    }

    /**
     * Arms exactly one tick. Any previous pending task is cancelled and its executor shut down
     * first, so two tick chains never run at once. The chain continues only because each handled
     * tick calls back into this method or into a query.
     */
    private void startPolling() {
        try {
            if (scheduledTask != null && !scheduledTask.isCancelled()) {
                // 如果上一个任务还在，就取消它
                scheduledTask.cancel(true);
                scheduledTask = null;
            }
            if (scheduler != null && !scheduler.isShutdown()) {
                scheduler.shutdown();
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }

        // A fresh executor is needed because the old one has been shut down, and a shut-down
        // executor rejects new tasks.
        scheduler = new ScheduledThreadPoolExecutor(1);
        Timber.d("scheduledService start！");

        /*要执行的任务*/
        Runnable task = new Runnable() {
            public void run() {
                // 通过Handler机制通知主线程更新进度
                handler.sendEmptyMessage(0);
            }
        };

        // 延时1秒执行
        scheduledTask = scheduler.schedule(task, 1, TimeUnit.SECONDS);
    }


    /**
     * Called from the generated subclass once the view fields are bound, so all of them are usable
     * here.
     */
    void initContent() {
        setupTitleBar();

        setStep(3, 1);
        Glide.with(mThis).load(AppState.getPortraitImagePath()).into(headPhoto);

        nameEdit.setText(AppState.getFrontImagePath());
        certificateEdit.setText(AppState.getBackImagePath());

        // Posted to the view's queue so the focus request runs after the current setup finishes.
        editLayout.post(new Runnable() {
            @Override
            public void run() {
                editLayout.requestFocus();
            }
        });

        progressDialog = RoundProgressDialog.create(mThis, R.style.CustomProgressDialog);
        // Cancelling the dialog, for example with back, stops polling through the same teardown
        // used everywhere else.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                cancelVerification();
            }
        });
        certificateEdit.setKeyListener(new IdNumberKeyListener());
        // A transformation method only changes what is displayed, so getText still returns the
        // typed number that the click handler validates.
        certificateEdit.setTransformationMethod(new MaskTransformation());
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main thread. Message 0 is one polling tick, and message 1 carries a
            // final result posted from the Timer thread.
            switch (msg.what) {
                case 0:
                    progress += 1;
                    Timber.d("update progress:" + progress);
                    progressDialog.setProgress(progress);
                    // Example: with no final answer, ticks 1 to 99 pass and tick 100 lands here. A
                    // synthetic result with empty id and verificateResult -1 is opened.
                    // Wzhy4Activity treats it as not passed with an empty message, which shows the
                    // timeout text and the retry button.
                    if(progress >= maxProgress) {
                        cancelVerification();
                        Verification result = new Verification();
                        result.setId("");
                        result.setFaceCheckResult(0D);
                        result.setVerificateResult(-1);
                        Wzhy4Activity_.intentBuilder(mThis).extra("result", result).startForResult(5);
                    } else {
                        // Queries go out at ticks 10, 20 and so on up to 90. Between them
                        // startPolling simply arms the next tick. During a query no tick is armed
                        // until its callback calls handleVerification.
                        if (progress % 10 == 0) {
                            // 每间隔10秒去查询一次
                            sendRequest(AlApplication.component.getVerificationResult(verificationId), false, false, new ResultCallback<Verification>() {
                                @Override
                                public void onSuccess(Verification model) {
                                    handleVerification(model);
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    if (throwable instanceof ALException) {
                                        ALException ex = (ALException) throwable;
                                        // Code 211 returns RESULT_OK and closes, and code 400
                                        // tears down; both return before handleVerification. Code
                                        // 500, or any non-ALException error, sets progress to
                                        // maxProgress. The next tick then makes it 101, which
                                        // takes the timeout branch. Other ALException codes keep
                                        // progress as it is, so polling just continues.
                                        if (211 == ex.getErrorCode()) {
                                            setResult(RESULT_OK);
                                            finish();
                                            return;
                                        } else if (400 == ex.getErrorCode()) {
                                            cancelVerification();
                                            return;
                                        } else if (500 == ex.getErrorCode()) {
                                            // 进度置满，下一次定时到达时显示查验超时结果
                                            progress = maxProgress;
                                        }
                                    } else {
                                        progress = maxProgress;
                                    }
                                    handleVerification(null);
                                }
                            });
                        } else {
                            startPolling();
                        }
                    }
                    break;
                case 1:
                    // The Verification was put into the Bundle as a Parcelable by
                    // handleVerification, and is forwarded unchanged to the result page.
                    Verification result = msg.getData().getParcelable("result");
                    Wzhy4Activity_.intentBuilder(mThis).extra("result", result).startForResult(5);
                    break;
            }
        }
    };

    /**
     * A null model means "no answer yet" and simply re-arms one tick. A non-null model also
     * replaces verificationId, even when the result is final.
     */
    void handleVerification(Verification model) {
        if(model == null) {
            startPolling();
            return;
        }

        verificationId = model.getId();
        // The result page and the Gson output see 0 instead of null for a missing face score.
        if (model.getFaceCheckResult() == null) {
            // faceCheckResult空值时，给默认值
            model.setFaceCheckResult(0D);
        }

        switch (model.getVerificateResult()) {
            case 0: // 查验中
                startPolling();
                break;
            case 1: // 查验成功
            case 2:
                // The dialog is filled to 100% first. The result page then opens from the handler
                // after 100 ms on a separate Timer thread, and cancelVerification runs on that
                // thread right after the message is sent. Results 1 and 2 both go to the result
                // page, but Wzhy4Activity treats only 1 as passed.
                progressDialog.setProgress(maxProgress);
                // 延迟100ms然后关闭进度条然后显示查验结果页面
                final Verification verification = model;
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("result", verification);
                        Message message = new Message();
                        message.setData(bundle);
                        message.what = 1;
                        handler.sendMessage(message);
                        cancelVerification();
                    }
                }, 100);
                break;
            default:
                // 查验失败
                cancelVerification();
                // Any result other than 0, 1 or 2 stops polling and shows the server's message,
                // falling back to a fixed text when it is empty.
                if (StringUtils.isEmpty(model.getVerificateMessage())) {
                    model.setVerificateMessage("服务异常，请重试");
                }
                showMessage("提示", model.getVerificateMessage(), null);
                break;
        }
    }

    /**
     * Teardown can be called repeatedly: each step checks state first, and errors from cancelling
     * are caught. scheduledTask is not cleared here, so startPolling's isCancelled check is what
     * keeps it from cancelling twice.
     */
    void cancelVerification() {
        progressDialog.dismiss();
        // 任务终止，需要关闭数据
        dispose();

        try {
            progress = 0;
            if (scheduledTask != null && !scheduledTask.isCancelled()) {
                // 如果上一个任务还在，就取消他
                scheduledTask.cancel(true);
            }

            if (scheduler != null && !scheduler.isShutdown()) {
                scheduler.shutdown();
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data ) {
        // Request code 5 must match the code used when opening Wzhy4Activity_.
        switch (requestCode) {
            case 5:
                int result = -1;
                if (resultCode == RESULT_OK) {
                    result = resultCode;
                } else if (resultCode == RESULT_CANCELED) {
                    // 取消时可能需要重新查验，所以需要检测data
                    result = resultCode;
                    // The result page asked for a retry, so the title button's click handler runs
                    // again with the current field values. It revalidates and resubmits, and this
                    // screen stays open.
                    if (data != null && data.getBooleanExtra("retry", false)) {
                        rightBtn.performClick();
                        return;
                    }
                } else {
                    // Result codes other than OK and CANCELED are ignored and the screen stays
                    // open.
                    return;
                }
                // OK, or CANCELED without retry, is passed up to this screen's caller and the
                // screen closes.
                setResult(result);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any pending tick and shuts the executor down so no message reaches the handler
        // after destruction.
        cancelVerification();
        super.onDestroy();
    }

}
