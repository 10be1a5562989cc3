/*
 * Base activity the app's screens extend. On create it makes sure the shared API component exists,
 * builds a wait dialog and registers a receiver for the exit broadcast; restartApp sends that
 * broadcast so every open BaseActivity finishes, then starts a kill-self service. onResume
 * triggers that restart whenever the application reports it needs one. It also offers dialog and
 * toast helpers, request sending through RequestHelper, location reporting, title-bar and
 * status-bar setup and screen measurements. The two fast-click checks share lastClickTime, and
 * fastClickCount is static, so it spans all activities.
 */
package com.tormero.anlvassistant.activity.base;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import timber.log.Timber;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.activity.ErrorActivity;
import com.tormero.anlvassistant.activity.MainActivity;
import com.tormero.anlvassistant.activity.SplashActivity;
import com.tormero.anlvassistant.c.AlApi;
import com.tormero.anlvassistant.update.ResultCallback;
import com.tormero.anlvassistant.entity.ALResult;
import com.tormero.anlvassistant.service.ApiClient;
import com.tormero.anlvassistant.service.KillSelfService;
import com.tormero.anlvassistant.util.AppState;
import com.tormero.anlvassistant.util.ChannelUtil;
import com.tormero.anlvassistant.util.DialogBuilders;
import com.tormero.anlvassistant.util.LocationUtils;
import com.tormero.anlvassistant.util.RequestHelper;
import com.tormero.anlvassistant.util.ToastUtils;
import com.tormero.anlvassistant.widget.WaitProgressDialog;

import java.lang.reflect.Method;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

/**
 * Class BaseActivity
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Action of the broadcast every BaseActivity registers for in onCreate; restartApp sends it so
     * all open activities finish together.
     */
    private static String EXIT_ACTION = "exitApp";
    /**
     * Set to this in onCreate and null before that, which is why the dialog helpers check it.
     */
    protected BaseActivity mThis = null;
    /**
     * Created in onCreate with the CustomProgressDialog style, once mThis is available as its
     * context.
     */
    public WaitProgressDialog dialog = null;
    /**
     * Released by dispose() when the activity is destroyed.
     */
    public Disposable disposable = null;
    protected RelativeLayout mBar = null;
    protected TextView titleText = null;
    protected ImageView leftBtn = null;
    protected Button rightBtn = null;
    /**
     * Static, so the consecutive-click count of isFastClick carries over between activity
     * instances.
     */
    private static int fastClickCount = 0;
    /**
     * Time in ms of the last call to isFastDoubleClick or isFastClick; both read and overwrite it,
     * so a call to one changes the next result of the other.
     */
    private long lastClickTime = 0;

    /**
     * Looks up the platform's status_bar_height dimension by name and returns its pixel size, or 0
     * when the resource is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        try {
            Resources resources = getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            result = resources.getDimensionPixelSize(resourceId);
        } catch (Resources.NotFoundException e) {
        }
        return result;
    }

    /**
     * Asks LocationUtils for a location with low power, fine accuracy and medium bearing accuracy;
     * the result may be null, and callers must check it.
     */
    public Location getLocation() {
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setBearingAccuracy(Criteria.ACCURACY_MEDIUM);
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        Location l = LocationUtils.getLocation(mThis, criteria);
        if (l != null) {
            Timber.i("location:%f,%f", l.getLongitude(), l.getLatitude());
        } else {
            Timber.i("location:null");
        }
        return l;
    }

    /**
     * Navigation bar height, taken as the real display height minus the height the app gets; e.g.
     * 1920 real and 1794 usable gives 126, and 0 when the two match.
     */
    public int getBottomStatusHeight() {
        int totalHeight = getTotalHeight();
        int contentHeight = getScreenHeight();
        return totalHeight - contentHeight;
    }

    //获取内容高度,也就是屏幕高度
    public int getScreenHeight() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels; // 屏幕高度
        return screenHeight;
    }

    /**
     * Reads the density scale from the default display's metrics, e.g. 3.0 on a 480 dpi screen.
     */
    public float getDensity() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The API component is a static shared by all activities; it is created here only if
        // nothing has set it yet, so subclasses can rely on it after super.onCreate.
        if (AlApplication.component == null) {
            AlApplication.component = ApiClient.getService(AlApi.class);
        }
        super.onCreate(savedInstanceState);
        mThis = this;
        dialog = WaitProgressDialog.create(mThis, R.style.CustomProgressDialog);

        // Registered for every instance; onDestroy unregisters it, so the two calls must stay
        // paired.
        IntentFilter localFilter = new IntentFilter(EXIT_ACTION);
        registerReceiver(broadcastReceiver, localFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SplashActivity and ErrorActivity are exempt; any other screen that resumes while
        // AlApplication.needRestart() is true calls restartApp.
        if (!(mThis instanceof SplashActivity) && !(mThis instanceof ErrorActivity) && AlApplication.needRestart()) {
            Timber.d("onResume(), restartApp");
            restartApp();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the held disposable, then removes the receiver registered in onCreate.
        dispose();
        unregisterReceiver(broadcastReceiver);
    }

    protected void dispose() {
        // Disposes only an object that is not yet disposed and then clears the field; one that is
        // already disposed stays in the field.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * Finishes this activity on the exit broadcast; only the MainActivity instance also ends the
     * process with System.exit(0), after finishing.
     */
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
            Timber.d("finish");
            if (mThis instanceof MainActivity) {
                Timber.d("finish exit(0)");
                System.exit(0);
            }
        }
    };

    /**
     * Does nothing here; onActivityResult calls it on request code 0 with RESULT_OK, so subclasses
     * override it to reload their data.
     */
    protected void refresh() {

    }

    /**
     * Sends EXIT_ACTION so every registered activity finishes, then starts KillSelfService with
     * this package name and a Delayed extra of 300.
     */
    protected void restartApp() {
        //通知什么也不干了,自我了断吧
        Intent intent = new Intent();
        intent.setAction(EXIT_ACTION);
        sendBroadcast(intent);
        Intent intentService = new Intent(mThis, KillSelfService.class);
        intentService.putExtra("PackageName", this.getPackageName());
        intentService.putExtra("Delayed", 300L);
        startService(intentService);

    }

    /**
     * Shows a confirm dialog with OK and Cancel; Cancel only dismisses. Nothing is shown before
     * onCreate sets mThis.
     */
    public void showMessageCancel(String title, String message, DialogInterface.OnClickListener clickBUtton) {
        if (mThis != null) {
            DialogBuilders.buildMessageDialog(mThis, title, message).setPositiveButton("确定", clickBUtton).setNegativeButton("取消", null).create().show();
        }
    }

    public void showMessage(String message) {
        ToastUtils.showShort(message);
    }

    /**
     * 0 shows a short toast and 1 a long one; any other value shows nothing.
     */
    public void showMessage(String message, int toastLength) {
        switch (toastLength) {
            case Toast.LENGTH_SHORT:
                ToastUtils.showShort(message);
                break;
            case Toast.LENGTH_LONG:
                ToastUtils.showLong(message);
                break;
        }
    }

    public void showMessage(String title, String message, DialogInterface.OnClickListener clickBUtton) {
        // An OK-only dialog, skipped when the message is null or empty.
        if (mThis != null && message != null && message.length() > 0) {
            DialogBuilders.buildMessageDialog(mThis, title, message).setPositiveButton("确定", clickBUtton).create().show();
        }
    }

    /**
     * Like the three-argument showMessageCancel, but with a listener for Cancel as well.
     */
    public void showMessageCancel(String title, String message, DialogInterface.OnClickListener clickBUtton, DialogInterface.OnClickListener clickNButton) {
        if (mThis != null) {
            DialogBuilders.buildMessageDialog(mThis, title, message).setPositiveButton("确定", clickBUtton).setNegativeButton("取消", clickNButton).create().show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 with resultCode -1 (RESULT_OK) leads to refresh; every other result
        // is ignored.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    refresh();
                }
                break;
        }
    }

    /**
     * Hands the request to RequestHelper.executeRequest with this activity as the context.
     */
    public <T> void getSms(Flowable<ALResult<T>> request, ResultCallback<T> resultCallback) {
        RequestHelper.executeRequest(mThis, request, resultCallback);
    }

    /**
     * Runs the request with a null context and tip and with progress and error display both off,
     * so only the callback reacts.
     */
    public <T> void sendRequest(Flowable<ALResult<T>> request, ResultCallback<T> resultCallback) {
        RequestHelper.executeRequestWithErrorHandling(null, request, null, false, false, resultCallback);
    }

    /**
     * Full form: the two flags go to RequestHelper with this activity as the context; the tip is
     * not sent (RequestHelper's third argument is the versionTime header).
     */
    public <T> void sendRequest(Flowable<ALResult<T>> request, String tip, boolean isShowProgress, boolean isShowErrorMessage, ResultCallback<T> resultCallback) {
        RequestHelper.executeRequestWithErrorHandling(mThis, request, null, isShowErrorMessage, isShowProgress, resultCallback);
    }

    /**
     * The full form without a tip.
     */
    public <T> void sendRequest(Flowable<ALResult<T>> request, boolean isShowProgress, boolean isShowErrorMessage, ResultCallback<T> resultCallback) {
        RequestHelper.executeRequestWithErrorHandling(mThis, request, null, isShowErrorMessage, isShowProgress, resultCallback);
    }

    /**
     * Sends longitude and latitude as strings to updatePosition; when no location is available
     * nothing is sent.
     */
    public void reportLocation() {
        // 更新位置信息
        Location l = getLocation();
        if (l != null) {
            // Goes through the context-free sendRequest, so no progress or error message appears;
            // on success AppState.ready is set and location updates are stopped through the
            // application instance.
            sendRequest(AlApplication.component.updatePosition(String.valueOf(l.getLongitude()), String.valueOf(l.getLatitude())), new ResultCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    Timber.i("上报成功");
                    AppState.ready = true;
                    LocationUtils.stopLocation(AlApplication.getInstance());
                }
            });
        }
    }

    public void sendLogin(String phone, String captcha) {
        // Login with the captcha and a null password, a fixed argument of 1 and the channel from
        // ChannelUtil.
        RequestHelper.login(mThis, phone, captcha, null, 1, ChannelUtil.getChannel(mThis));
    }

    public void sendLoginPwd(String phone, String pwd) {
        // The same login call with the captcha null and the password set.
        RequestHelper.login(mThis, phone, null, pwd, 1, ChannelUtil.getChannel(mThis));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int mOrientation = newConfig.orientation;
    }

    /**
     * 判断是否为快速点击
     */
    public boolean isFastDoubleClick() {
        // True when less than 300 ms have passed since the last call to either click check; calls
        // at 1000 and 1200 ms give 200, so the second returns true. A gap of 0 counts as slow, and
        // the time is stored on every call.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        lastClickTime = time;
        if (0 < timeD && timeD < 300) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置状态栏背景状态
     *
     * @param resId 背景资源
     */
    public void setStatusBarStyle(int resId) {
        // Wires the action bar: the left button finishes the activity unless the tap is a fast
        // double click, and resId becomes the bar background. On KitKat and later the content view
        // is padded by the status bar height on top and the navigation bar height at the bottom.
        // Any exception goes to Timber.e and skips the rest.
        try {
            mBar = (RelativeLayout) findViewById(R.id.actionbar);
            if (mBar != null) {
                rightBtn = (Button) mBar.findViewById(R.id.right_btn_actionbar);
                leftBtn = (ImageView) mBar.findViewById(R.id.left_btn_actionbar);
                titleText = (TextView) mBar.findViewById(R.id.title_text_actionbar);
                leftBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isFastDoubleClick()) {
                            return;
                        }
                        mThis.finish();
                    }
                });
                mBar.setBackgroundResource(resId);
            }
            int statusHeight = 0;
            int bottomHeight = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                statusHeight = getStatusBarHeight();
                bottomHeight = getBottomStatusHeight();
                View tvContent = getWindow().getDecorView().findViewById(Window.ID_ANDROID_CONTENT);
                tvContent.setPadding(0, statusHeight, 0, bottomHeight);
            }
            com.readystatesoftware.systembartint.SystemBarTintManager mTintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(mThis);
            // The status-bar calls follow the status height and the navigation-bar calls the bottom
            // height; a height of 0, as before KitKat, passes false.
            if (statusHeight > 0) {
                mTintManager.setStatusBarTintEnabled(true);
                mTintManager.setStatusBarTintResource(resId);
            } else {
                mTintManager.setStatusBarTintEnabled(false);
            }
            if (bottomHeight > 0) {
                mTintManager.setNavigationBarTintEnabled(true);
                mTintManager.setNavigationBarTintResource(resId);
            } else {
                mTintManager.setNavigationBarTintEnabled(false);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * 这里是可以进行空白状态栏的，无论要防止遮挡
     * 该方法谨慎使用
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit, leaving the other window flags as they
        // were.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Bar setup as in setStatusBarStyle, but instead of padding the content it gives the view
     * relateResId a top margin equal to the status bar height; -1 skips that step, and only views
     * whose layout params take margins are moved.
     */
    public void setActionBar(int resId, int relateResId) {
        // 获得布局里的设置标题栏
        mBar = (RelativeLayout) findViewById(R.id.actionbar);
        if (mBar != null) {
            rightBtn = (Button) mBar.findViewById(R.id.right_btn_actionbar);
            leftBtn = (ImageView) mBar.findViewById(R.id.left_btn_actionbar);
            titleText = (TextView) mBar.findViewById(R.id.title_text_actionbar);
            leftBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (isFastDoubleClick()) {
                        return;
                    }
                    mThis.finish();
                }
            });
            // 设置标题栏的背景图片
            mBar.setBackgroundResource(resId);
        }
        int statusHeight = 0;
        if (relateResId != -1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                statusHeight = getStatusBarHeight();
                View tv = findViewById(relateResId);
                if (tv != null) {
                    ViewGroup.LayoutParams layoutParams = tv.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(0, statusHeight, 0, 0);
                        tv.setLayoutParams(layoutParams);
                    }
                }
            }
        }
        // Unlike setStatusBarStyle, these calls do not depend on the measured heights.
        com.readystatesoftware.systembartint.SystemBarTintManager mTintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(mThis);
        mTintManager.setNavigationBarTintEnabled(false);
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setStatusBarTintResource(resId);
    }

    /**
     * 获取屏幕真实总高度（含虚拟按键栏）
     */
    public int getTotalHeight() {
        // Real display height including the navigation bar, in pixels. Below
        // API 17 getRealMetrics is reached by reflection, and if that fails the result stays 0.
        int realHeight = 0;
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(displayMetrics);
            realHeight = displayMetrics.heightPixels;
        } else {
            Class c;
            try {
                c = Class.forName("android.view.Display");
                @SuppressWarnings("unchecked")
                Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
                method.invoke(display, displayMetrics);
                realHeight = displayMetrics.heightPixels;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return realHeight;
    }

    public boolean isFastClick(int clickTime) {
        // Counts calls less than 300 ms apart and returns true when the count reaches clickTime,
        // then resets it. With clickTime 3, calls at 0, 200 and 400 ms give counts 1, 2 and 3, so
        // the third returns true; a gap of 300 ms or more restarts the count at 1.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        lastClickTime = time;
        if (0 < timeD && timeD < 300) {
            fastClickCount++;
        } else {
            fastClickCount = 1;
        }
        if (fastClickCount == clickTime) {
            fastClickCount = 0;
            return true;
        } else {
            return false;
        }
    }
}
