/*
 * Collects a guest's name, address and remark typed on the phone; the scanner starts this screen
 * with a serial number. submit sends the three fields as one JSON string, together with the serial
 * number, the hotel code from AppState, source value 1 and the app version. On success it returns
 * OK, which makes the scanner finish as well.
 */
package com.tormero.anlvassistant.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import timber.log.Timber;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.update.ResultCallback;
import com.tormero.anlvassistant.activity.base.TitleActivity;
import com.tormero.anlvassistant.util.AppState;
import com.tormero.anlvassistant.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 登记客人基础信息
 */
public class SjlrActivity extends TitleActivity {

    EditText nameInput, addressInput, remarkInput;

    /**
     * Read from the intent in init; init must run before submit, or the request carries a null
     * serial number.
     */
    String serialNumber;

    private void initViews() {
        setStatusBarStyle(R.color.colorTitleBar1);
        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.GONE);
        titleText.setText("手机录入");
    }

    public void init() {
        initViews();
        Intent intent = getIntent();
        serialNumber = intent.getStringExtra("serialNumber");
    }

    public void submit() {
        try {
            String nameStr = nameInput.getText().toString().trim(), addressStr = addressInput.getText().toString().trim(),
                    remarkStr = remarkInput.getText().toString().trim();
            // Rejects the form only when all three fields are blank after trimming; one filled
            // field is enough, and blank ones are sent as empty strings.
            if (TextUtils.isEmpty(nameStr) && TextUtils.isEmpty(addressStr) && TextUtils.isEmpty(remarkStr)) {
                showMessage("未填写任何内容");
                return;
            }

            // Example: a name of "A" with the other fields blank gives JSON with name "A" and
            // empty address and remark; the key order follows HashMap iteration.
            Map<String, String> params = new HashMap<>();
            params.put("name", nameStr);
            params.put("address", addressStr);
            params.put("remark", remarkStr);

            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            // The last two arguments are the source value 1 and the version string, formed as
            // versionName, a dot, then versionCode.
            sendRequest(AlApplication.component.addPhotoContent(
                    serialNumber,
                    AppState.getQrCodeData().getHotelCode(),
                    JsonUtils.toJson(params),
                    1,
                    packageInfo.versionName + "." + packageInfo.versionCode
            ), true, true, new ResultCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    showMessage("提交成功");
                    // RESULT_OK here makes ScanQrCodeActivity finish with OK in its
                    // onActivityResult.
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } catch (Exception e) {
            // Failures while building the request, such as a failed package lookup or missing QR
            // data, are only logged; the user sees no message.
            Timber.e(e);
        }
    }
}
