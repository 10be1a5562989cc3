/*
 * Drives a login screen where the user signs in with a phone number plus either a stored service
 * password (mode 0) or an SMS verification code (mode 1). setup must run after the view fields are
 * bound: it installs the dialog cancel handler, applies the current mode to the input field and
 * prefills the phone and password from the current user returned by RealmHelper. toggleMode flips
 * mode and reruns updateInputMode. The click handlers validate input before handing off to the
 * inherited sendLoginPwd, sendLogin and getSms calls. One countdown timer is shared by the code
 * request, its error path and back navigation.
 */
package com.tormero.anlvassistant.activity;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.update.ResultCallback;
import com.tormero.anlvassistant.activity.base.NoTitleActivity;
import com.tormero.anlvassistant.entity.User;
import com.tormero.anlvassistant.util.SmsCodeTimer;
import com.tormero.anlvassistant.util.NetworkHelper;
import com.tormero.anlvassistant.util.RealmHelper;
import com.tormero.anlvassistant.util.StringUtils;

public class LoginActivity extends NoTitleActivity {

    EditText phoneText;

    EditText inputText;

    Button verCodeButton;

    TextView switchModeText;

    private int mode = 0; // 0: password; 1: verification code;

    /**
     * Countdown shown on the code button; it is null until a code is requested, and the error
     * callback sets it back to null.
     */
    SmsCodeTimer smsTimer = null;

    /**
     * Caps SMS code input at 6 characters and password input at 20; updateInputMode swaps these
     * arrays onto the input field.
     */
    InputFilter[] smsFilters = new InputFilter[]{new InputFilter.LengthFilter(6)};

    InputFilter[] pwdFilters = new InputFilter[]{new InputFilter.LengthFilter(20)};


    /**
     * Clears the input first so text typed under one mode, such as a password, never carries into
     * the other; any mode value other than 1 is treated as password mode.
     */
    private void updateInputMode() {
        inputText.setText("");
        if (mode != 1) {
            this.switchModeText.setText("短信验证码登录");
            inputText.setHint("服务密码");
            verCodeButton.setVisibility(View.GONE);
            inputText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            inputText.setFilters(pwdFilters);
        } else {
            this.switchModeText.setText("服务密码登录");
            inputText.setHint("验证码");
            verCodeButton.setVisibility(View.VISIBLE);
            inputText.setInputType(InputType.TYPE_CLASS_NUMBER);
            inputText.setFilters(smsFilters);
        }
    }

    public void setup() {
        setStatusBarStyle(R.color.colorTitleBar3);
        // When configuration is missing, setup stops here, leaving no cancel handler, input mode
        // or prefill in place.
        if (AlApplication.isConfigMissing()) {
            return;
        }
        // Cancelling the shared progress dialog calls the inherited dispose.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dispose();
            }
        });
        updateInputMode();

        User user = RealmHelper.getCurrentUser();
        if (user != null && !TextUtils.isEmpty(user.getPhone())) {
            phoneText.setText(user.getPhone());
            // A password is prefilled only in password mode; mode starts at 0, so on first setup a
            // stored password is used when one is present.
            if (mode == 0 && !TextUtils.isEmpty(user.getPwd())) {
                inputText.setText(user.getPwd());
            } else {
                inputText.setText("");
            }
        }

        phoneText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // In SMS mode, edits to the phone leave the input alone. In password mode, once
                // the trimmed phone is exactly 11 characters, a stored user with that phone
                // supplies its password; any other length or no match clears the input, so
                // deleting one digit from a prefilled number also wipes the password.
                if (mode == 0) {
                    String phone = s.toString().trim();
                    if (phone.length() == 11) {
                        User user = RealmHelper.findUserByPhone(phone);
                        if (user != null && !TextUtils.isEmpty(user.getPwd())) {
                            inputText.setText(user.getPwd());
                            return;
                        }
                    }
                    inputText.setText("");
                }
            }
        });
    }

    void requestSmsCode(String phone, int type) {
        NetworkHelper helper = new NetworkHelper(this);
        if (!helper.isConnected()) {
            showMessage("网络异常，请检查网络连接");
            return;
        }
        // The timer starts before the request so the button counts down at once; onError stops it
        // and drops the reference.
        smsTimer = new SmsCodeTimer(verCodeButton);
        smsTimer.start();
        getSms(AlApplication.component.sendVerificationCode(phone, type), new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onError(Throwable e) {
                if (smsTimer != null) {
                    smsTimer.onFinish();
                    smsTimer = null;
                }
            }
        });
    }

    void toggleMode() {
        // Maps 0 to 1 and 1 to 0.
        mode = 1 - mode;
        updateInputMode();
    }

    void onSendCodeClick() {
        if (isFastDoubleClick()) {
            return;
        }
        String phone = phoneText.getText().toString().trim();
        if (phone.isEmpty()) {
            showMessage("请输入手机号码");
            return;
        }
        if (!StringUtils.isValidPhone(phone)) {
            showMessage("手机号码输入错误");
            return;
        }
        NetworkHelper helper = new NetworkHelper(this);
        if (!helper.isConnected()) {
            showMessage("网络异常，请检查网络连接");
            return;
        }
        // The type value 1 is passed unchanged to sendVerificationCode.
        requestSmsCode(phone, 1);
        // Focus moves to the input so the code can be typed next.
        inputText.requestFocus();
    }

    void onLoginClick() {
        if (isFastDoubleClick()) {
            return;
        }
        String phone = phoneText.getText().toString().trim();
        if (phone.isEmpty()) {
            showMessage("请输入手机号码");
            return;
        }
        // Not trimmed, unlike the phone, so spaces in a password are sent as typed.
        String inputPwd = inputText.getText().toString();
        if (mode != 1) {
            if (inputPwd.isEmpty()) {
                showMessage("请输入密码");
                return;
            }
            sendLoginPwd(phone, inputPwd);
            // The input is cleared as soon as the request is handed off, not when it completes.
            inputText.setText("");
        } else {
            if (inputPwd.isEmpty()) {
                showMessage("请输入验证码");
                return;
            }
            sendLogin(phone, inputPwd);
            inputText.setText("");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops any running countdown; smsTimer itself is not reset here.
        if (smsTimer != null) {
            smsTimer.onFinish();
        }
    }

}
