/*
 * Base for screens with a title bar: on KitKat it makes the status bar translucent; on Lollipop
 * and later it clears the translucent flags, lays content out under the system bars and removes
 * the support action bar's elevation.
 */
package com.tormero.anlvassistant.activity.base;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Class TitleActivity
 */
public class TitleActivity extends BaseActivity {

    /**
     * Hides BaseActivity.mThis with a TitleActivity-typed field; onCreate sets both to this.
     */
    protected TitleActivity mThis;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThis = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // getSupportActionBar() is null when the theme has no action bar, so the elevation is
            // changed only when one exists.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setElevation(0f);
            }
        }


    }
}
