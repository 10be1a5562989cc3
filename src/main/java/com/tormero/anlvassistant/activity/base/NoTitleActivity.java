/*
 * Title-less base activity: it requests the no-title feature before super.onCreate, since window
 * features must be requested before content is added, and then sets up the status bar.
 */
package com.tormero.anlvassistant.activity.base;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tormero.anlvassistant.AlApplication;

/**
 * Class NoTitleActivity
 */
public class NoTitleActivity extends BaseActivity {
    protected NoTitleActivity activity;
    protected AlApplication application;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Keeps the application, cast to AlApplication, for subclasses.
        application = (AlApplication) getApplication();
        activity = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Sets the translucent status flag on KitKat and later.
            setTranslucentStatus(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // On Lollipop and later that flag is cleared again, and the layout flags below instead
            // let content extend under the status and navigation bars.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

    }
}
