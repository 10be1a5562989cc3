/*
 * Collects a name and an ID number, checks them and starts the photo screen. The taken photo's
 * path then leads to the Wzhy3Activity_ screen, and this screen closes when that one reports
 * success. initViews runs after the views are bound: it sets the title and input behaviour, and
 * closes the screen if the current user's noCertificateCheck is not 1. Data passes between the
 * steps through AppState.
 */
package com.tormero.anlvassistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.activity.base.StepActivity;
import com.tormero.anlvassistant.d.IdNumberKeyListener;
import com.tormero.anlvassistant.util.AppState;
import com.tormero.anlvassistant.util.MaskTransformation;
import com.tormero.anlvassistant.util.StringUtils;

/**
 * @Description 无证核验主界面
 */
public class Wzhy1Activity extends StepActivity
{
    EditText nameInput;

    EditText idInput;

    /**
     * 传给核验界面的id，为0时不传
     */
    int typeId = 0;

    /**
     * 初始化标题栏
     */
    private void setupTitleBar()
    {
        setStatusBarStyle(R.color.colorTitleBar1);

        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.GONE);

        titleText.setText("无证查验");
        nameInput.requestFocus();
    }

    /**
     * 初始化界面
     */
    void initViews()
    {
        setupTitleBar();

        setStep(1, 1);

        idInput.setKeyListener(new IdNumberKeyListener());

        // A transformation method changes only how the number is displayed, so submit still reads
        // the typed characters from getText.
        idInput.setTransformationMethod(new MaskTransformation());

        // With no current user, the check is skipped and the screen stays open.
        if (AlApplication.getCurrentUser() != null && AlApplication.getCurrentUser().getNoCertificateCheck() != 1)
        {
            showMessage("您未开通无证查验权限");
            finish();
        }
    }

    /**
     * 提交信息
     */
    void submit()
    {
        if (isFastDoubleClick())
        {
            return;
        }

        String name = nameInput.getText().toString().trim();
        String id = idInput.getText().toString().trim();

        // Checks run in order and stop at the first failure: empty name, non-Chinese name, empty
        // ID, then any message returned by validateIdNumber.
        if (StringUtils.isEmpty(name))
        {
            showMessage("请输入姓名");
            return;
        }
        if (!StringUtils.isChinese(name))
        {
            showMessage("姓名只能输入中文");
            return;
        }

        if (StringUtils.isEmpty(id))
        {
            showMessage("请输入身份证号");
            return;
        }
        String message = StringUtils.validateIdNumber(id);
        if (!StringUtils.isEmpty(message))
        {
            showMessage(message);
            return;
        }

        // 保存姓名和身份证号
        AppState.setFrontImagePath(name);
        // The name and ID number are kept in AppState through the front and back image path
        // setters.
        AppState.setBackImagePath(id);

        // 开始拍摄
        TakePhotoActivity_.createBuilder(this)
                .extra("activity_type", 1)
                .startForResult(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 1)
        {
            if (Activity.RESULT_OK == resultCode)
            {
                String path = data.getStringExtra("filePath");
                // An empty or missing path ends the flow here. Otherwise the path is saved and the
                // next screen starts with request 4, with an "id" extra only when typeId is not 0.
                if (!TextUtils.isEmpty(path))
                {
                    // 保存照片路径
                    AppState.setPortraitImagePath(path);

                    // 继续下一步，开始核验
                    (typeId == 0 ? Wzhy3Activity_.intentBuilder(this) : Wzhy3Activity_.intentBuilder(this).extra("id", typeId))
                            .startForResult(4);
                }
            }
        }
        else if (requestCode == 4)
        {
            // A non-OK result from the verification screen leaves this screen open, so the user
            // can submit again.
            if (Activity.RESULT_OK == resultCode)
            {
                // 下一步已完成，关闭当前界面
                finish();
            }
        }
    }
}
