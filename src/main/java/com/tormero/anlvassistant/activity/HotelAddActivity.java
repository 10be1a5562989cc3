/*
 * Collects a hotel code, manager name and manager password, then submits them as a new hotel. The
 * view subclass fills the three EditText fields and calls initHints once the layout is set. The
 * submit button calls addSubmitBtn, which trims and checks the input before addHotel sends the
 * request. On success the screen returns RESULT_OK and closes, and its caller treats that as the
 * signal to reload.
 */
package com.tormero.anlvassistant.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.update.ResultCallback;
import com.tormero.anlvassistant.activity.base.TitleActivity;
import com.tormero.anlvassistant.d.AlphaNumKeyListener;
import com.tormero.anlvassistant.entity.Hotel;

public class HotelAddActivity extends TitleActivity {

    EditText hotelCodeEdit, managerNameEdit, managerPwdEdit;

    private void initTitleBar() {
        setStatusBarStyle(R.color.colorTitleBar1);
        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.GONE);
        titleText.setText("添加旅馆");
    }

    public void initHints() {
        initTitleBar();

        // Converts the field's pixel text size to dp and takes 85% of it, so hints draw smaller
        // than typed text; for example 48 px at density 3.0 gives 16 dp, times 0.85 is 13.6, cut
        // to 13.
        int hintSize = (int) (hotelCodeEdit.getTextSize() / getDensity() * 0.85);
        // The true flag makes the size count in dip, which matches the dp value computed above.
        AbsoluteSizeSpan spSize1 = new AbsoluteSizeSpan(hintSize, true);
        SpannableString hotelCodeHint = new SpannableString("数字，1~10位");
        hotelCodeHint.setSpan(spSize1, 0, hotelCodeHint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        hotelCodeEdit.setHint(hotelCodeHint);

        SpannableString managerNameHint = new SpannableString("英文字母或数字或下划线，1~30位");
        managerNameHint.setSpan(spSize1, 0, managerNameHint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        managerNameEdit.setHint(managerNameHint);
        managerNameEdit.setKeyListener(new AlphaNumKeyListener());

        SpannableString managerPwdHint = new SpannableString("英文字母或数字，1~20位");
        managerPwdHint.setSpan(spSize1, 0, managerPwdHint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        managerPwdEdit.setHint(managerPwdHint);

        // Cancelling the dialog calls dispose().
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dispose();
            }
        });
    }

    void addSubmitBtn() {
        if (isFastDoubleClick()) {
            return;
        }
        String code = hotelCodeEdit.getText().toString().trim();
        String manager = managerNameEdit.getText().toString().trim();
        String pwd = managerPwdEdit.getText().toString().trim();
        // Only empty fields are rejected here, after trimming; a blank submission does nothing and
        // shows no message.
        if (code.isEmpty() || manager.isEmpty() || pwd.isEmpty()) return;

        addHotel(code, manager, pwd);
    }

    void addHotel(String code, String manager, String pwd) {
        sendRequest(AlApplication.component.addHotel(code, manager, pwd), true, true, new ResultCallback<Hotel>() {
            @Override
            public void onSuccess(Hotel result) {
                // RESULT_OK is what the management screen checks before it reloads its hotels.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void refresh() {
    }
}
