/*
 * Shows the current user's phone number and offers feedback, about and logout actions. loadUser
 * runs once the views are bound: it sets up the title bar and requests the user info, refreshing
 * the text on success. onResume refreshes as well, so the field reflects the stored user each time
 * the screen returns.
 */
package com.tormero.anlvassistant.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.activity.base.TitleActivity;
import com.tormero.anlvassistant.entity.User;
import com.tormero.anlvassistant.update.ResultCallback;

public class UserCenterActivity extends TitleActivity
{
    TextView userPhoneText;

    /**
     * 初始化标题栏
     */
    private void setupTitleBar()
    {
        setStatusBarStyle(R.color.colorTitleBar1);

        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.GONE);

        titleText.setText("个人中心");
    }

    public void loadUser()
    {
        setupTitleBar();

        sendRequest(AlApplication.component.getUserInfo(),
                false, false, new ResultCallback<User>()
                {
                    @Override
                    public void onSuccess(User data)
                    {
                        refresh();
                    }
                });
    }

    /**
     * 打开用户反馈界面
     */
    void openFeedback()
    {
        // Rapid repeated taps are ignored, so the screen is opened only once.
        if (isFastDoubleClick())
        {
            return;
        }

        FeedbackActivity_.intent(mThis).start();
    }

    /**
     * 打开关于界面
     */
    void openAbout()
    {
        if (isFastDoubleClick())
        {
            return;
        }

        AboutActivity_.intentBuilder(mThis).start();
    }

    /**
     * 确认用户登出
     */
    void confirmLogout()
    {
        if (isFastDoubleClick())
        {
            return;
        }

        showMessageCancel("提示", "退出登录", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    // Only the positive button logs out. finish is called before the login screen
                    // starts, which still works because finish does not stop this method from
                    // running on.
                    case DialogInterface.BUTTON_POSITIVE:
                        // logout
                        AlApplication.logout(true);
                        finish();
                        LoginActivity_.intentBuilder(mThis).start();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        refresh();
    }

    @Override
    protected void refresh()
    {
        // Any exception, such as a missing current user, is swallowed, and the text keeps its
        // previous value.
        try
        {
            userPhoneText.setText(AlApplication.getCurrentUser().getPhone());
        }
        catch (Exception e)
        {
        }
    }
}
