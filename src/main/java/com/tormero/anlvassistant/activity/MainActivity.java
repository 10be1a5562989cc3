/*
 * Serves as the app's home screen. It sets up the title bar, checks notification permission and
 * app updates, sends the user to login when the application is not ready, and starts location
 * tracking. Each entry action first checks readiness and, if needed, opens login for a result;
 * onActivityResult then uses that result code to repeat the same action after a successful login.
 * Missing permissions go through either a rationale dialog or a direct request, and
 * onRequestPermissionsResult maps the request code back to the screen to open, or to a dialog that
 * points to app settings. The dialog fields and deniedPermissions are shared between the dialog
 * helpers and the permission result handler.
 */
package com.tormero.anlvassistant.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.activity.base.TitleActivity;
import com.tormero.anlvassistant.c.ActionCallback;
import com.tormero.anlvassistant.entity.User;
import com.tormero.anlvassistant.service.ApiClient;
import com.tormero.anlvassistant.update.ResultCallback;
import com.tormero.anlvassistant.upgrade.UpdateManager;
import com.tormero.anlvassistant.util.AppState;
import com.tormero.anlvassistant.util.DeviceInfo;
import com.tormero.anlvassistant.util.DraftUtils;
import com.tormero.anlvassistant.util.FileUtils;
import com.tormero.anlvassistant.util.ImageUtils;
import com.tormero.anlvassistant.util.LocationUtils;
import com.tormero.anlvassistant.util.PermissionUtil;
import com.tormero.anlvassistant.util.StoragePaths;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * AndroidAnnotations generates a MainActivity_ subclass from this class, and the other screens
 * here are likewise started through their generated underscore builders.
 */
@SuppressLint("Registered")
@EActivity(R.layout.activity_main)
public class MainActivity extends TitleActivity {

    @ViewById
    TextView tipText;

    /**
     * The order matters for permissionNames: this array produces the hint 相机、读取手机状态、存储. It is
     * requested as a whole in every camera flow, even where only CAMERA and WRITE_EXTERNAL_STORAGE
     * are checked beforehand.
     */
    private static final String[] cameraAndStoragePermissions = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] locationPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Permission request codes. requestCodeType (6) also serves as the ExtraSettingsActivity
     * result code. Login result codes 2 and 3 equal the storage and location codes numerically,
     * but they arrive through onActivityResult rather than the permission callback, so they don't
     * collide.
     */
    private final int requestCodeStorage = 2;
    private final int requestCodeLocation = 3;
    private final int requestCodeSettings = 4;
    private final int requestCodeScan = 5;
    private final int requestCodeType = 6;
    private final int requestCodeDraft = 7;


    /**
     * At most one of each dialog is showing, because the helpers dismiss a visible one before
     * building the next.
     */
    AlertDialog permissionDialog = null;
    AlertDialog deniedDialog = null;
    /**
     * Holds the permissions named in the latest denied dialog. onRequestPermissionsResult removes
     * each one that is granted and closes the dialog when the list empties. It stays null until
     * the first denied dialog is shown.
     */
    ArrayList<String> deniedPermissions = null;

    /**
     * Time in ms of the last back press that showed the exit toast. Its starting value of 0 means
     * the first press only shows the toast.
     */
    private long lastBackPressTime = 0;
    /**
     * Builds the hint from readable names. For example, the location pair gives only 位置信息, because
     * ACCESS_FINE_LOCATION has no name in permissionNames.
     */
    private void showPermissionRationale(final ActionCallback callback, String... permissions) {
        String hint= "请打开 " + permissionNames(permissions) + " 等权限，否则应用可能无法正常工作";
        showPermissionDialog(hint,callback);
    }

    /**
     * The dialog is not cancelable, so the user must pick a button; that choice runs the
     * callback's confirm or cancel.
     */
    private void showPermissionDialog(String hint, final ActionCallback callback) {
        if (null != permissionDialog && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }

        permissionDialog = new AlertDialog.Builder(this)
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        callback.confirm();
                    }
                })
                .setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        callback.cancel();
                    }
                })
                .setCancelable(false)
                .setMessage(hint)
                .show();
    }

    /**
     * @return true表示开启
     */
    public static boolean isNetworkLocationEnabled(Context context) {
        LocationManager mgr = (LocationManager) context.getSystemService(Context
                .LOCATION_SERVICE);
        // Only the network provider is checked, so a device with just GPS enabled returns false.
        if (mgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return true;
        }

        return false;
    }

    /**
     * Copies the names into deniedPermissions before showing the dialog, so a later permission
     * result can tell which of them are still missing.
     */
    private void showDeniedDialog(String... permissions) {
        if (deniedDialog != null && deniedDialog.isShowing()) {
            deniedDialog.dismiss();
        }

        deniedPermissions = new ArrayList<>();
        deniedPermissions.addAll(Arrays.asList(permissions));
        // The only button opens this app's settings page, and the back key cannot dismiss the
        // dialog.
        deniedDialog = new AlertDialog.Builder(mThis)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        PermissionUtil.openAppSettings(mThis);
                    }
                })
                .setCancelable(false)
                .setMessage("当前应用无法访问" + permissionNames(permissions) + "，请在设置界面打开此权限")
                .show();
    }

    private void openNotificationSettings() {
        Intent intent = new Intent();
        try {
            // API 26 and above use the package extra from the platform constant; older versions
            // pass package name and uid under the plain app_package and app_uid keys.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //android 8.0引导
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                intent.putExtra("android.intent.extra.CHANNEL_ID", getApplicationInfo().uid);
            } else {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);
            }
            startActivity(intent);
        } catch (Exception e) {
            timber.log.Timber.e(e);
            //出现异常 引导
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        }
    }

    private void checkAppUpdate() {
        // Runs a silent check: the URL is the API base plus the installed version code
        // (versionCode 12 gives …user/update?versionCode=12), and both the progress display and
        // the no-update tip are turned off.
        new UpdateManager.UpdateRequestBuilder(this).setUrl(ApiClient.getBaseUrl() + "user/update?versionCode=" + DeviceInfo
                .getAppVersionCode(mThis))
                .setShowProgress(false)
                .setShowNoUpdateTip(false)
                .build()
                .check();
    }

    /**
     * The left button opens the user center and the right button opens hotel statistics. Each goes
     * to login first with result code 1 or 2, so onActivityResult can click the same button again
     * after login.
     */
    private void initTitleBar() {
        setStatusBarStyle(R.color.colorTitleBar1);

        // 设置图标
        leftBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_grzx));
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppState.isApplicationReady()) {
                    LoginActivity_.intentBuilder(mThis).startForResult(1);
                    return;
                }

                UserCenterActivity_.createBuilder(mThis)
                        .start();
            }
        });

        // API 21 and above use the theme-aware getDrawable overload, API 16 to 20 use the older
        // one, and earlier devices show a text label instead of an icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rightBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_lgtj, getTheme()), null);
            rightBtn.setText("");

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rightBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_lgtj), null);
            rightBtn.setText("");

        } else {
            rightBtn.setText("数据统计");
        }
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppState.isApplicationReady()) {
                    LoginActivity_.intentBuilder(mThis).startForResult(2);
                    return;
                }

                HotelStatisticActivity_.builder(mThis).start();
            }
        });

        // Sets the title last, because it depends on the current environment index.
        updateTitleByEnv();
    }

    /**
     * Offers to open the location source settings. If no activity handles that action, it falls
     * back to the general settings screen, and any further failure is only printed.
     */
    private void showLocationSettingsPrompt() {
        showMessage("提示", "请在系统设置中开启网络定位服务，以避免应用无法正常使用", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivityForResult(intent, requestCodeSettings);

                } catch (ActivityNotFoundException ex) {
                    intent.setAction(Settings.ACTION_SETTINGS);
                    try {
                        startActivityForResult(intent, requestCodeSettings);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Runs only when network location is on; otherwise it prompts the user to enable it. Without
     * both location permissions it shows a rationale or requests them under requestCodeLocation
     * and returns, and the permission result calls this method again once they are granted.
     */
    private void requestLocation() {
        if (isNetworkLocationEnabled(mThis)) {
            //权限处理
            if (!PermissionUtil.hasPermissions(mThis, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (PermissionUtil.shouldShowRationale(mThis, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showPermissionRationale(new LocationPermissionCallback(mThis), locationPermissions);
                } else {
                    ActivityCompat.requestPermissions(mThis, locationPermissions, requestCodeLocation);
                }
                return;
            }

            // Stops any earlier listener before registering a new one, so repeated calls don't
            // stack listeners on the application instance.
            LocationUtils.stopLocation(AlApplication.getInstance());
            LocationUtils.requestLocation(AlApplication.getInstance(), LocationManager.GPS_PROVIDER, new LocationUtils.LocationCallback() {
                @Override
                public void onLocationReceived(Location location) {
                    // Every fix is logged, but reportLocation runs only while AppState.ready is
                    // false.
                    timber.log.Timber.i("location changed:%f,%f", location.getLongitude(), location.getLatitude());

                    if (!AppState.ready) {
                        reportLocation();
                    }
                }
            });

            // Also reports once right away, without waiting for the first fix.
            if (!AppState.ready) {
                reportLocation();
            }

        } else {
            //弹出提示
            showLocationSettingsPrompt();
        }
    }

    /**
     * AppState.serverIndex selects the environment label and must lie in 1..5. For example, 4 maps
     * to 生产环境 and shows the plain title, while 2 shows 安旅助手(开发环境).
     */
    private void updateTitleByEnv() {
        //更换标题中的环境信息
        String[] list = {
                "演示环境",
                "开发环境",
                "测试环境",
                "生产环境",
                "模拟环境"
        };
        int env = AppState.serverIndex;
        if ("生产环境".equals(list[env - 1])) {
            titleText.setText("安旅助手");
        } else {
            titleText.setText("安旅助手" + "(" + list[env - 1] + ")");
        }
    }

    /**
     * Checks only camera and storage, but a request covers all three cameraAndStoragePermissions
     * under requestCodeStorage. When those are granted, the result handler opens Wzhy1Activity.
     */
    private void requestCameraThenOpen() {
        if (PermissionUtil.hasPermissions(mThis, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Wzhy1Activity_.intentBuilder(mThis).start();

        } else {
            if (PermissionUtil.shouldShowRationale(mThis, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(new PermissionRequestCallback(mThis, requestCodeStorage), cameraAndStoragePermissions);

            } else {
                ActivityCompat.requestPermissions(mThis, cameraAndStoragePermissions, requestCodeStorage);
            }
        }
    }

    /**
     * Maps each known permission to its display name, in input order, each followed by 、. Unknown
     * ones such as ACCESS_FINE_LOCATION are skipped, the trailing separator is dropped, and input
     * with no known permission yields an empty string.
     */
    public String permissionNames(String... permissions) {
        StringBuilder sb = new StringBuilder();
        for (String permission : permissions) {
            switch (permission) {
                case Manifest.permission.CAMERA:
                    sb.append("相机").append("、");
                    break;

                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    sb.append("存储").append("、");
                    break;

                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    sb.append("位置信息").append("、");
                    break;

                case Manifest.permission.READ_PHONE_STATE:
                    sb.append("读取手机状态").append("、");
                    break;

                default:
                    break;
            }
        }

        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * Runs once the views are injected. If config is missing, only the title bar is set up; the
     * title tap, login redirect, file cleanup and cache clearing are all skipped.
     */
    @AfterViews
    public void initData() {
        initTitleBar();

        if (AlApplication.isConfigMissing()) {
            return;
        }

        //检查是否有通知栏权限
        if (NotificationManagerCompat.from(mThis).areNotificationsEnabled()) {
            checkAppUpdate();

        } else {
            // Whichever button the user picks, the update check still runs; when they agree, it
            // runs after the notification settings screen is opened.
            showMessageCancel("提示", "是否为此应用打开 消息通知 权限",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openNotificationSettings();
                            checkAppUpdate();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkAppUpdate();
                        }
                    });
        }

        // Opens ExtraSettingsActivity for result code requestCodeType only when isFastClick(5)
        // returns true; that result refreshes the environment label.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick(5)) {
                    ExtraSettingsActivity_.intent(mThis).startForResult(requestCodeType);
                }
            }
        });

        if (!AppState.isApplicationReady()) {
            // A plain start with no result code, so nothing is repeated after this login.
            LoginActivity_.intentBuilder(mThis).start();
        }

        //删除残留的临时文件
        io.reactivex.Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Deletes leftover intermediate files under StoragePaths.ROOT_DIR, then cleans
                // drafts left without an owner.
                FileUtils.deleteIntermediateFiles(StoragePaths.ROOT_DIR, false);
                DraftUtils.cleanOrphanDrafts();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe();

        //在首页清理掉所有的缓存
        ImageUtils.clearMemory(mThis);
        // Both the in-memory and on-disk image caches are cleared each time this screen's views
        // are set up.
        ImageUtils.clearDiskCache(mThis);
    }

    @Click
    void onDraftClick() {
        // Draft flow: ignore double taps, ensure login (result code 19 repeats this click), ensure
        // all three camera permissions under requestCodeDraft, then open draft management.
        if (isFastDoubleClick()) {
            return;
        }

        if (!AppState.isApplicationReady()) {
            LoginActivity_.intentBuilder(mThis).startForResult(19);
            return;
        }

        if (!PermissionUtil.hasPermissions(mThis, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (PermissionUtil.shouldShowRationale(mThis, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(new PermissionRequestCallback(mThis, requestCodeDraft), cameraAndStoragePermissions);
            } else {
                ActivityCompat.requestPermissions(mThis, cameraAndStoragePermissions, requestCodeDraft);
            }
            return;
        }

        DraftManageActivity_.intentBuilder(mThis).start();
    }

    @Click
    void onScanClick() {
        // Scan flow, following the same steps: login result code 18 repeats this click, and
        // requestCodeScan leads to the QR scanner once permissions are granted.
        if (isFastDoubleClick()) {
            return;
        }

        if (!AppState.isApplicationReady()) {
            LoginActivity_.intentBuilder(mThis).startForResult(18);
            return;
        }

        if (!PermissionUtil.hasPermissions(mThis, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (PermissionUtil.shouldShowRationale(mThis, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(new PermissionRequestCallback(mThis, requestCodeScan), cameraAndStoragePermissions);
            } else {
                ActivityCompat.requestPermissions(mThis, cameraAndStoragePermissions, requestCodeScan);
            }
            return;
        }

        //扫一扫
        ScanQrCodeActivity_.intentBuilder(mThis).start();
    }

    @Click
    void onNoCertificateVerifyClick() {
        if (isFastDoubleClick()) {
            return;
        }

        if (!AppState.isApplicationReady()) {
            // Login result code 3 resumes at requestCameraThenOpen directly, skipping the
            // certificate check below.
            LoginActivity_.intentBuilder(mThis).startForResult(3);
            return;
        }

        User user = AlApplication.getCurrentUser();
        // When noCertificateCheck is not 1, the user info is fetched again first, and the camera
        // step runs only if that request succeeds.
        if (user.getNoCertificateCheck() != 1) {
            sendRequest(AlApplication.component.getUserInfo(), true, true, new ResultCallback<User>() {
                @Override
                public void onSuccess(User result) {
                    requestCameraThenOpen();
                }
            });
        } else {
            requestCameraThenOpen();
        }
    }

    @Click
    public void typeSelect() {
        // Unlike the other entry points there is no double-tap guard. Login result 11 repeats this
        // call, and requestCodeType leads to TypeSelectActivity with picType 1.
        if (!AppState.isApplicationReady()) {
            LoginActivity_.intentBuilder(mThis).startForResult(11);
            return;
        }

        if (!PermissionUtil.hasPermissions(mThis, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (PermissionUtil.shouldShowRationale(mThis, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(new PermissionRequestCallback(mThis, requestCodeType), cameraAndStoragePermissions);
            } else {
                ActivityCompat.requestPermissions(mThis, cameraAndStoragePermissions, requestCodeType);
            }

        } else {
            TypeSelectActivity_.createBuilder(mThis).extra("picType", 1).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results repeat anything, so a cancelled login leaves the user on this
        // screen.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Each case repeats the action that needed login; for example, code 1 clicks the left
        // button again, which now opens the user center.
        switch (requestCode) {
            case 1:
                leftBtn.performClick();
                break;

            case 2:
                rightBtn.performClick();
                break;

            case 3:
                requestCameraThenOpen();
                break;

            // Here requestCodeType is the ExtraSettingsActivity result, which may have changed the
            // environment index.
            case requestCodeType:
                updateTitleByEnv();
                break;

            case 11:
                typeSelect();
                break;

            case 18:
                onScanClick();
                break;

            case 19:
                onDraftClick();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A press more than 2000 ms after the last toast shows the toast again and restarts the
        // window. A second press within that window finishes the activity and ends the process.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            showMessage("再按一次退出程序", Toast.LENGTH_LONG);
            lastBackPressTime = System.currentTimeMillis();

        } else {
            finish();
            System.exit(0);
        }
    }

    /**
     * Dialog callback for location permissions. It holds the activity weakly and does nothing once
     * the activity has been collected.
     */
    private final class LocationPermissionCallback implements ActionCallback {

        private final WeakReference<Activity> activityRef;

        private LocationPermissionCallback(@NonNull Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void confirm() {
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Requests again with requestCodeLocation, so the result goes through the location
            // branch of onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, locationPermissions, requestCodeLocation);
        }

        @Override
        public void cancel() {
            Activity activity = activityRef.get();
            if (activity == null) {
            }
        }
    }

    /**
     * Camera-set counterpart of the location callback. It carries the request code of the flow
     * that asked, so the result opens the right screen.
     */
    private final class PermissionRequestCallback implements ActionCallback {

        private final WeakReference<Activity> activityRef;
        private int requestCode;

        private PermissionRequestCallback(@NonNull Activity activity, int requestCode) {
            this.activityRef = new WeakReference<>(activity);
            this.requestCode = requestCode;
        }

        @Override
        public void confirm() {
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Always requests the full camera set, whichever flow's code is stored.
            ActivityCompat.requestPermissions(activity, cameraAndStoragePermissions, requestCode);
        }

        @Override
        public void cancel() {
            Activity activity = activityRef.get();
            if (activity == null) {
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Runs for every result, before the per-code branches. Each granted permission is removed
        // from the denied list, and the denied dialog closes once none remain.
        if (deniedPermissions != null) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                    }
                    deniedPermissions.remove(permissions[i]);
                    if (deniedPermissions.size() == 0 && deniedDialog != null && deniedDialog.isShowing()) {
                        deniedDialog.dismiss();
                    }
                }
            }
        }
        //判断结果
        if (requestCode == requestCodeDraft) {
            // Below API 23 the current permission state is checked instead of grantResults, and
            // any missing permission goes straight to the denied dialog.
            if (PermissionUtil.getApiLevel(mThis) < Build.VERSION_CODES.M &&
                    !PermissionUtil.hasPermissions(mThis, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showDeniedDialog(cameraAndStoragePermissions);
                return;
            }

            // verifyPermissions decides on grantResults; any denial shows the denied dialog,
            // whatever shouldShowRationale returns.
            if (PermissionUtil.verifyPermissions(grantResults)) {
                DraftManageActivity_.intentBuilder(mThis).start();
            } else if (!PermissionUtil.shouldShowRationale(mThis, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showDeniedDialog(cameraAndStoragePermissions);
            } else {
                showDeniedDialog(cameraAndStoragePermissions);
            }
        } else if (requestCode == requestCodeType) {

            if (PermissionUtil.getApiLevel(mThis) < Build.VERSION_CODES.M &&
                    !PermissionUtil.hasPermissions(mThis, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showDeniedDialog(cameraAndStoragePermissions);
                return;
            }

            if (PermissionUtil.verifyPermissions(grantResults)) {
                TypeSelectActivity_.createBuilder(mThis).extra("picType", 1).start();
            } else if (!PermissionUtil.shouldShowRationale(mThis, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showDeniedDialog(cameraAndStoragePermissions);
            } else {
                showDeniedDialog(cameraAndStoragePermissions);
            }

        } else if (requestCode == requestCodeStorage) {
            // This branch checks only camera and storage, matching the check in
            // requestCameraThenOpen.
            if (PermissionUtil.getApiLevel(mThis) < Build.VERSION_CODES.M &&
                    !PermissionUtil.hasPermissions(mThis, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showDeniedDialog(cameraAndStoragePermissions);
                return;
            }

            if (PermissionUtil.verifyPermissions(grantResults)) {
                Wzhy1Activity_.intentBuilder(mThis).start();

            } else {
                if (PermissionUtil.shouldShowRationale(mThis, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showDeniedDialog(cameraAndStoragePermissions);

                } else {
                    showDeniedDialog(cameraAndStoragePermissions);
                }
            }
        } else if (requestCode == requestCodeLocation) {
            if (PermissionUtil.getApiLevel(mThis) < Build.VERSION_CODES.M &&
                    !PermissionUtil.hasPermissions(mThis, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                showDeniedDialog(locationPermissions);
                return;
            }

            // Granting calls requestLocation again, which now passes the permission check and
            // starts listening.
            if (PermissionUtil.verifyPermissions(grantResults)) {
                requestLocation();
            } else if (!PermissionUtil.shouldShowRationale(mThis, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                showDeniedDialog(locationPermissions);
            } else {
                showDeniedDialog(locationPermissions);
            }
        } else if (requestCode == requestCodeScan) {
            if (PermissionUtil.getApiLevel(mThis) < Build.VERSION_CODES.M &&
                    !PermissionUtil.hasPermissions(mThis, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showDeniedDialog(cameraAndStoragePermissions);
                return;
            }

            if (PermissionUtil.verifyPermissions(grantResults)) {
                //扫一扫
                ScanQrCodeActivity_.intentBuilder(mThis).start();
            } else if (!PermissionUtil.shouldShowRationale(mThis, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showDeniedDialog(cameraAndStoragePermissions);
            } else {
                showDeniedDialog(cameraAndStoragePermissions);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips all resume work when config is missing, just as initData does.
        if (AlApplication.isConfigMissing()) {
            return;
        }

        //登录
        rightBtn.setVisibility(AppState.isApplicationReady() ? View.VISIBLE : View.GONE);

        //定位
        if (!AppState.ready && isNetworkLocationEnabled(mThis) && !LocationUtils.isListening()) {
            // Starts location only when not ready, with network location on and no listener
            // active, so each resume does not register again.
            requestLocation();
        }

        io.reactivex.Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Waits 200 ms, then deletes intermediate files under ROOT_DIR on every resume.
                SystemClock.sleep(200);
                FileUtils.deleteIntermediateFiles(StoragePaths.ROOT_DIR, false);
            }
        }).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location updates registered on the application instance, which would otherwise
        // outlive this activity.
        LocationUtils.stopLocation(AlApplication.getInstance());
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }
}
