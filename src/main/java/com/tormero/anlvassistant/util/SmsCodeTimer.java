/*
 * Counts down 60 seconds in one-second ticks for an SMS-code button. It shows the seconds left and
 * keeps the button unclickable until onFinish restores the label and makes it clickable again; the
 * owner must call start().
 */
package com.tormero.anlvassistant.util;

import android.os.CountDownTimer;
import android.widget.Button;

public class SmsCodeTimer extends CountDownTimer {

    Button button;

    public SmsCodeTimer(Button button) {
        super(60000, 1000);
        this.button = button;
    }

    @Override
    public void onFinish() {
        try {
            cancel();
        } catch (Exception ex) {
            timber.log.Timber.e(ex);
        } finally {
            button.setText("获取验证码");
            button.setClickable(true);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setClickable(false);
        // With 59,400 ms left this shows "59s", because integer division drops the remainder.
        button.setText(millisUntilFinished / 1000 + "s");
    }
}
