/*
 * Full-screen base activity: after BaseActivity's setup it sets the window's fullscreen flag and
 * hides the navigation bar, adding immersive mode and a hidden status bar on KitKat and later.
 */
package com.tormero.anlvassistant.activity.base;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;

import com.tormero.anlvassistant.AlApplication;

/**
 * Class FullScreenActivity
 */
public class FullScreenActivity extends BaseActivity {
    protected FullScreenActivity activity;
    protected AlApplication application;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The flag is also its own mask, so only that bit of the window flags changes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 在屏幕内容占据全屏时隐藏系统导航栏
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 沉浸模式，并隐藏系统状态栏
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        // 应用uiOptions
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }
}
