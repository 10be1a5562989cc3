/*
 * Lets the user switch the backend environment after verifying a phone number with an SMS code.
 * When the views are set up, the radio for AppState.serverIndex is checked and its label gets a
 * blue suffix. Sending a code validates the phone, starts a countdown on the send button and
 * stores the returned code with its phone. Confirming compares the entered values with that stored
 * pair locally and maps the checked radio to an index from 1 to 5. If that index differs from the
 * stored preference, the app logs out, saves the new index, rebuilds the API client and service,
 * clears drafts and returns RESULT_OK. The view fields are filled by ExtraSettingsActivity_ before
 * initViews runs.
 */
package com.tormero.anlvassistant.activity;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.activity.base.TitleActivity;
import com.tormero.anlvassistant.c.AlApi;
import com.tormero.anlvassistant.service.ApiClient;
import com.tormero.anlvassistant.update.ResultCallback;
import com.tormero.anlvassistant.util.AppState;
import com.tormero.anlvassistant.util.NetworkHelper;
import com.tormero.anlvassistant.util.RealmHelper;
import com.tormero.anlvassistant.util.SharedPrefs;
import com.tormero.anlvassistant.util.SmsCodeTimer;
import com.tormero.anlvassistant.util.StringUtils;

public class ExtraSettingsActivity extends TitleActivity {
    RadioGroup radioGroup;

    RadioButton demoRadio;
    RadioButton devRadio;
    RadioButton testRadio;
    RadioButton prodRadio;
    RadioButton simRadio;
    TextView phoneText;
    EditText smsCodeText;
    Button getSmsButton;

    /**
     * Non-null only while a countdown started by requestSmsCode is active. It is dropped again
     * when the request fails.
     */
    SmsCodeTimer smsTimer = null;
    /**
     * The phone and code pair is stored only when the server returns a non-empty code. While both
     * are null, onConfirmClicked rejects every input, because equals(null) is false.
     */
    private String sentPhone = null;
    private String sentSmsCode = null;

    // Checks the radio of the current environment and marks its label in blue
    private void selectCurrentEnvRadio() {
        // The values 1 to 5 match the indices written in onConfirmClicked. Any other value leaves
        // every radio unchecked and every label plain.
        int env = AppState.serverIndex;
        // The appended suffix "（当前环境）" is six characters, so length minus (end + 1) is where it
        // starts. For example, a 4-character label becomes 10 characters and the blue span covers
        // indices 4 to 10, exactly the suffix.
        int end = 5;
        switch (env){
            case 1: // demo
                demoRadio.setChecked(true);
                String text = demoRadio.getText() + "（当前环境）";
                SpannableString spanString = new SpannableString(text);
                spanString.setSpan(new ForegroundColorSpan(Color.BLUE),
                        text.length() - (end + 1), text.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                demoRadio.setText(spanString);
                break;
            case 2: // 开发环境
                devRadio.setChecked(true);
                String text1 = devRadio.getText() + "（当前环境）";
                SpannableString spanString1 = new SpannableString(text1);
                spanString1.setSpan(new ForegroundColorSpan(Color.BLUE),
                        text1.length() - (end + 1), text1.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                devRadio.setText(spanString1);
                break;
            case 3: // 测试环境
                testRadio.setChecked(true);
                String text2 = testRadio.getText() + "（当前环境）";
                SpannableString spanString2 = new SpannableString(text2);
                spanString2.setSpan(new ForegroundColorSpan(Color.BLUE),
                        text2.length() - (end + 1), text2.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                testRadio.setText(spanString2);
                break;
            case 4: // 生产环境
                prodRadio.setChecked(true);
                String text3 = prodRadio.getText() + "（当前环境）";
                SpannableString spanString3 = new SpannableString(text3);
                spanString3.setSpan(new ForegroundColorSpan(Color.BLUE),
                        text3.length() - (end + 1), text3.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                prodRadio.setText(spanString3);
                break;
            case 5: // 模拟环境
                simRadio.setChecked(true);
                String text4 = simRadio.getText() + "（当前环境）";
                SpannableString spanString4 = new SpannableString(text4);
                spanString4.setSpan(new ForegroundColorSpan(Color.BLUE),
                        text4.length() - (end + 1), text4.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                simRadio.setText(spanString4);
                break;
        }
    }

    private void initTitleBar()
    {
        setStatusBarStyle(R.color.colorTitleBar1);
        titleText.setText("环境切换");
        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.GONE);
    }

    /**
     * Called from ExtraSettingsActivity_.onViewChanged once the radio fields are assigned, which
     * selectCurrentEnvRadio needs.
     */
    public void initViews()
    {
        initTitleBar();
        selectCurrentEnvRadio();
    }

    void requestSmsCode(String phone, int type) {
        // Returns before starting any timer when offline, so the button stays usable.
        NetworkHelper helper = new NetworkHelper(this);
        if (!helper.isConnected()) {
            showMessage("网络异常，请检查网络连接");
            return;
        }
        // The countdown starts before the request is sent, so the button is disabled by the
        // countdown straight away.
        smsTimer = new SmsCodeTimer(getSmsButton);
        smsTimer.start();
        getSms(AlApplication.component.sendVerificationCode(phone,type), new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // An empty reply stores nothing, so any previously stored phone and code pair
                // stays valid.
                if (!StringUtils.isEmpty(data)) {
                    sentSmsCode = data;
                    sentPhone = phone;
                }
            }
            @Override
            public void onError(Throwable e) {
                // On failure, calls the timer's onFinish and clears the field so a new request can
                // start a fresh timer.
                if (smsTimer != null) {
                    smsTimer.onFinish();
                    smsTimer = null;
                }
            }
        });
    }

    void onSendCodeClicked() {
        // Ignores the click when the base activity's isFastDoubleClick reports a repeat.
        if (isFastDoubleClick()) {
            return;
        }

        String phoneString = phoneText.getText().toString();
        if (phoneString.isEmpty()) {
            showMessage("请输入手机号码");
            return;
        }
        if (!StringUtils.isValidPhone(phoneString)) {
            showMessage("手机号码输入错误");
            return;
        }

        // Requests a code of type 4, then moves the focus to the code field so the user can type
        // it in.
        requestSmsCode(phoneString, 4);
        smsCodeText.requestFocus();
    }

    /**
     * Checks run in order: empty phone, phone format, empty code, then a match against the stored
     * pair. The first check that fails shows a message and returns before anything changes.
     */
    void onConfirmClicked()
    {
        String phoneString = phoneText.getText().toString();
        String smsCodeString = smsCodeText.getText().toString();

        if (StringUtils.isEmpty(phoneString)) {
            showMessage("请输入手机号码");
            return;
        } else if (!StringUtils.isValidPhone(phoneString)) {
            showMessage("手机号码输入错误");
            return;
        } else if (StringUtils.isEmpty(smsCodeString)) {
            showMessage("请输入验证码");
            return;
        } else if (!phoneString.equals(sentPhone)
                || !smsCodeString.equals(sentSmsCode)) {
            // Reached when either value differs from the stored pair. For example, requesting a
            // code for one number and then editing the number fails here even if the code is
            // right.
            showMessage("验证码错误");
            return;
        }

        int server;
        // The default branch covers both the production radio and a group with nothing checked,
        // and both map to 4.
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.radioBtnDemo:// Demo环境
                server = 1;
                break;
            case R.id.radioBtnDev:// 开发环境
                server = 2;
                break;
            case R.id.radioBtnTest:// 测试环境
                server = 3;
                break;
            case R.id.radioBtnSim:// 模拟环境
                server = 5;
                break;
            default:// 生产环境
                server = 4;
                break;
        }

        SharedPrefs prefs = new SharedPrefs(getPackageName());
        // When nothing is saved yet, the stored index falls back to ApiClient.getServerIndex().
        int oldServer = prefs.readInt("sever_select", ApiClient.getServerIndex());

        // Choosing the environment already in use just closes the screen without setting a result.
        if(oldServer!= server){
            // Order matters: log out, save the index, reinitialize the client, clear drafts, and
            // only then rebuild the service so it is created from the reinitialized client.
            AlApplication.logout(true);

            prefs.writeInt("sever_select", server);
            ApiClient.reinitialize();
            RealmHelper.clearDrafts();
            AlApplication.component = ApiClient.getService(AlApi.class);
            // RESULT_OK tells the caller the environment changed.
            setResult(Activity.RESULT_OK);
        }

        finish();
    }
}
