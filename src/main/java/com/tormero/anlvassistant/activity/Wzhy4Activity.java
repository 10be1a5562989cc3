/*
 * Result page of the ID-less check. It reads the Verification passed as the "result" extra and
 * shows either the pass layout with the stored portrait or the fail layout with a message. From
 * there the user either sends an audit decision to the server or returns to Wzhy3Activity. Return
 * codes drive the caller: RESULT_OK closes the flow, RESULT_CANCELED with "retry" set resubmits,
 * and RESULT_CANCELED without data closes the caller too.
 */
package com.tormero.anlvassistant.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import timber.log.Timber;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.activity.base.TitleActivity;
import com.tormero.anlvassistant.entity.Verification;
import com.tormero.anlvassistant.update.ResultCallback;
import com.tormero.anlvassistant.util.AppState;
import com.tormero.anlvassistant.util.ImageUtils;
import com.tormero.anlvassistant.util.StringUtils;
import com.google.gson.Gson;

public class Wzhy4Activity extends TitleActivity {

    LinearLayout passLayout;
    LinearLayout failLayout;
    ImageView faceImage;
    ImageView idPhoto;
    TextView messageText;
    TextView similarScoreText;
    Button retryBtn;
    Button reeditBtn;

    /**
     * Set in displayResult from the intent extra. passBtn and rejectBtn read its id, so both need
     * a non-null extra.
     */
    Verification verification;

    private void displayResult() {
        setStatusBarStyle(R.color.colorTitleBar1);
        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.GONE);
        titleText.setText("查验结果");

        // The assert does nothing at runtime unless assertions are enabled, so a missing extra
        // fails at the next line.
        Bundle extras = getIntent().getExtras();
        assert extras != null;

        verification = (Verification) extras.get("result");
        if (verification != null) {
            Timber.i("查验结果：" + new Gson().toJson(verification));
            // Only 1 counts as passed, so results 2 and -1, the synthetic timeout from
            // Wzhy3Activity, all land in the fail layout.
            if (verification.getVerificateResult() != 1) {
                passLayout.setVisibility(View.GONE);
                failLayout.setVisibility(View.VISIBLE);
                String message = verification.getVerificateMessage();
                // An empty message is read as a timeout: the retry button is shown and re-edit is
                // hidden. With a server message, both buttons keep whatever visibility the layout
                // gives them.
                if (StringUtils.isEmpty(message)) {
                    message = "查验超时，请重新查验";
                    retryBtn.setEnabled(true);
                    retryBtn.setClickable(true);
                    retryBtn.setVisibility(View.VISIBLE);
                    reeditBtn.setVisibility(View.GONE);
                }
                messageText.setText(message);
            } else {
                passLayout.setVisibility(View.VISIBLE);
                failLayout.setVisibility(View.GONE);
                String path = AppState.getPortraitImagePath();
                // The pass layout shows the locally stored portrait, not an image from the server.
                faceImage.setImageBitmap(ImageUtils.decodeBitmap(path));
                similarScoreText.setVisibility(View.GONE);
            }

        }
    }

    void refreshView() {
        displayResult();
    }

    // 通过审核
    void passBtn() {
        if (isFastDoubleClick()) {
            return;
        }
        // Audit value 1 records a pass for this verification id. The screen closes with RESULT_OK
        // only after the server confirms.
        sendRequest(AlApplication.component.updateCheckinStatus(verification.getId(), 1), true, true, new ResultCallback<String>() {
            @Override
            public void onSuccess(String model) {
                showMessage("操作成功");
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    void retryBtn() {
        if (isFastDoubleClick()) {
            return;
        }
        Intent intent = new Intent();
        // RESULT_CANCELED with "retry" true makes Wzhy3Activity click its submit button again.
        intent.putExtra("retry", true);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    void rejectBtn() {
        if (isFastDoubleClick()) {
            return;
        }
        showMessageCancel("提示", "拒绝办理入住？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Audit value 2 records a rejection, sent only after the user confirms the dialog.
                sendRequest(AlApplication.component.updateCheckinStatus(verification.getId(), 2), true, true, new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String model) {
                        showMessage("操作成功");
                        finishWithSuccess();
                    }
                });
            }
        });
    }

    void finishWithSuccess() {
        if (isFastDoubleClick()) {
            return;
        }
        setResult(RESULT_OK);
        finish();
    }
    void finishWithCancel() {
        if (isFastDoubleClick()) {
            return;
        }
        // RESULT_CANCELED without an intent makes Wzhy3Activity finish with RESULT_CANCELED as
        // well.
        setResult(RESULT_CANCELED);
        finish();
    }

}
