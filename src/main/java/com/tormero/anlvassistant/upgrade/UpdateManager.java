/*
 * Runs an upgrade as a chain of steps. check fetches and parses the answer on an io thread.
 * onInfo, on the main thread, compares version codes, and showChangeLog asks the user. download
 * streams the apk through fetchApk, verifies it with matchesMd5, and hands it to install. The
 * activity is held only weakly and checked through liveActivity before each dialog, so a step
 * whose screen has gone ends without showing anything. The application context serves the version
 * lookup and the install intent. Settings are fixed once by UpdateRequestBuilder.
 */
package com.tormero.anlvassistant.upgrade;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tormero.anlvassistant.entity.UpdateInfo;
import com.tormero.anlvassistant.update.UpdateInfoParser;
import com.tormero.anlvassistant.util.DeviceInfo;
import com.tormero.anlvassistant.util.DialogBuilders;
import com.tormero.anlvassistant.util.HttpFetcher;
import com.tormero.anlvassistant.util.HttpsFetcher;
import com.tormero.anlvassistant.util.Md5Utils;
import com.tormero.anlvassistant.util.StoragePaths;
import com.tormero.anlvassistant.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Checks for a newer app version and installs it.
 *
 * check() fetches the update URL (HttpFetcher, or HttpsFetcher for https) and parses the answer
 * with UpdateInfoParser. When the answer's versionCode is above the installed one, it shows the
 * update tips and change log; on "立即更新" the apk is downloaded into StoragePaths.DOWNLOAD_DIR with
 * a progress dialog, its MD5 (Md5Utils) is compared with the one the answer gives, and the
 * installer is opened. A forced upgrade cannot be put off. Built with UpdateRequestBuilder.
 */
public class UpdateManager {

    /**
     * MIME type of an apk, set on the install intent so the system's package installer handles it.
     */
    private static final String APK_MIME = "application/vnd.android.package-archive";

    /**
     * Weak, so a pending check or download does not hold a closed screen; liveActivity reads it.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * Outlives the activity; used where no window is needed: the version lookup and starting the
     * installer.
     */
    private final Context appContext;
    private final String url;
    private final boolean showProgress;
    private final boolean showNoUpdateTip;

    /**
     * builder.activity must not be null, since its application context is read here.
     */
    private UpdateManager(UpdateRequestBuilder builder) {
        this.activityRef = new WeakReference<>(builder.activity);
        this.appContext = builder.activity.getApplicationContext();
        this.url = builder.url;
        this.showProgress = builder.showProgress;
        this.showNoUpdateTip = builder.showNoUpdateTip;
    }

    /**
     * Runs the check in the background. With showProgress a wait dialog covers the check; with
     * showNoUpdateTip the user is also told when there is no newer version or the check failed
     * (otherwise those outcomes are only logged).
     */
    public void check() {
        // A null or empty url ends the check with only a log line: no dialog and no toast, even
        // with showNoUpdateTip.
        if (TextUtils.isEmpty(url)) {
            Timber.e("update check without a url");
            return;
        }
        final ProgressDialog waitDialog;
        // The wait dialog needs a live window; when the activity is gone or finishing, the check
        // runs without one.
        Activity activity = liveActivity();
        if (showProgress && activity != null) {
            waitDialog = new ProgressDialog(activity);
            waitDialog.setMessage("正在检查更新...");
            // Not cancelable, so it stays until the result or error consumer dismisses it.
            waitDialog.setCancelable(false);
            waitDialog.show();
        } else {
            waitDialog = null;
        }

        // The body runs on an io thread; both consumers run on the main thread because they touch
        // dialogs and toasts.
        Observable.create(new ObservableOnSubscribe<UpdateInfo>() {
            @Override
            public void subscribe(ObservableEmitter<UpdateInfo> emitter) throws Exception {
                // A null stream and a null parse result both become IOExceptions, so the one error
                // consumer handles every failure.
                InputStream is = openStream(url);
                if (is == null) {
                    throw new IOException("no answer from " + url);
                }
                UpdateInfo info = UpdateInfoParser.parse(is);
                if (info == null) {
                    throw new IOException("unreadable update answer from " + url);
                }
                emitter.onNext(info);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UpdateInfo>() {
                    @Override
                    public void accept(UpdateInfo info) throws Exception {
                        // Dismissed first, so the wait dialog is gone before onInfo may open the
                        // change-log dialog.
                        dismiss(waitDialog);
                        onInfo(info);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismiss(waitDialog);
                        Timber.e(throwable, "update check failed");
                        // Without showNoUpdateTip a failed check is only logged.
                        if (showNoUpdateTip) {
                            ToastUtils.showShort("检查更新失败，请稍后重试");
                        }
                    }
                });
    }

    private void onInfo(UpdateInfo info) {
        int installed = DeviceInfo.getAppVersionCode(appContext);
        int latest;
        try {
            // Example: installed 12 and versionCode " 13 " trims to 13, above 12, so the change
            // log is shown; "13a" fails to parse, becomes -1 and counts as no update.
            latest = Integer.parseInt(info.getVersionCode() == null ? "" : info.getVersionCode().trim());
        } catch (NumberFormatException e) {
            // also the case of an answer with succ false, which leaves the info empty
            latest = -1;
        }
        Timber.i("update check: installed %d, latest %s", installed, info.getVersionCode());
        // An update also needs an apk url; without one the user gets the up-to-date tip (with
        // showNoUpdateTip), as for an equal or older version.
        if (latest > installed && !TextUtils.isEmpty(info.getApkUrl())) {
            showChangeLog(info);
        } else if (showNoUpdateTip) {
            ToastUtils.showShort("当前已是最新版本");
        }
    }

    private void showChangeLog(final UpdateInfo info) {
        // Also reached from the download error consumer, so the activity is checked again here.
        Activity activity = liveActivity();
        if (activity == null) {
            return;
        }
        // The message is the tips, a blank line, then the change log under its heading; an empty
        // part is left out, so both empty gives an empty message.
        StringBuilder message = new StringBuilder();
        if (!TextUtils.isEmpty(info.getUpdateTips())) {
            message.append(info.getUpdateTips());
        }
        if (!TextUtils.isEmpty(info.getChangeLog())) {
            if (message.length() > 0) {
                message.append("\n\n");
            }
            message.append("更新内容：\n").append(info.getChangeLog());
        }
        // The version name is appended after a space only when the answer has one.
        String title = "发现新版本" + (TextUtils.isEmpty(info.getVersionName()) ? "" : " " + info.getVersionName());

        // For a forced upgrade the dialog cannot be cancelled and gets no negative button, so the
        // positive button is its only way out.
        android.app.AlertDialog.Builder builder = DialogBuilders.buildMessageDialog(activity, title, message.toString())
                .setCancelable(!info.isForceUpgrade())
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button closes the dialog and starts the download on this same
                        // manager.
                        download(info);
                    }
                });
        if (!info.isForceUpgrade()) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.create().show();
    }

    /**
     * Downloads the apk (or takes an earlier download whose MD5 matches), checks its MD5 and opens
     * the installer. A forced upgrade shows the change log again when this fails.
     */
    private void download(final UpdateInfo info) {
        Activity activity = liveActivity();
        if (activity == null) {
            return;
        }
        // The file name comes from the url alone, so an older download under the same name shares
        // this target; the MD5 check below tells them apart.
        final File target = new File(StoragePaths.DOWNLOAD_DIR, apkFileName(info));
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("正在下载" + (TextUtils.isEmpty(info.getAppName()) ? "" : info.getAppName()));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Indeterminate until the first known percentage arrives; the subscriber then switches it
        // to a filling bar.
        progressDialog.setIndeterminate(true);
        progressDialog.setMax(100);
        // Not cancelable: the download cannot be stopped from the dialog.
        progressDialog.setCancelable(false);
        progressDialog.show();

        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // A complete earlier download with the expected MD5 is reused: one emission of
                // 100, completion, and nothing is fetched.
                if (target.isFile() && matchesMd5(target, info.getMd5())) {
                    emitter.onNext(100);
                    emitter.onComplete();
                    return;
                }
                fetchApk(info.getApkUrl(), target, emitter);
                // Verified only after the whole file is written; a mismatch deletes the file, and
                // the error consumer shows the exception's message.
                if (!matchesMd5(target, info.getMd5())) {
                    target.delete();
                    throw new IOException("安装包校验失败");
                }
                // Completion alone dismisses the dialog and opens the installer; no final 100 is
                // emitted on this path.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer percent) throws Exception {
                        // -1 (size unknown) leaves the bar indeterminate.
                        if (percent >= 0) {
                            progressDialog.setIndeterminate(false);
                            progressDialog.setProgress(percent);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismiss(progressDialog);
                        Timber.e(throwable, "apk download failed");
                        ToastUtils.showShort("下载更新失败：" + throwable.getMessage());
                        // A forced upgrade reopens the change-log dialog so the user can try
                        // again; otherwise the toast ends the upgrade.
                        if (info.isForceUpgrade()) {
                            showChangeLog(info);
                        }
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // Reached only after the MD5 check has passed.
                        dismiss(progressDialog);
                        install(target);
                    }
                });
    }

    /**
     * Writes the apk at apkUrl to target, emitting the percentage done when the size is known (-1
     * while it is not).
     */
    private static void fetchApk(String apkUrl, File target, ObservableEmitter<Integer> emitter) throws IOException {
        // If the directory cannot be made, opening the FileOutputStream throws, and that
        // IOException reaches the error consumer.
        target.getParentFile().mkdirs();
        // Only HttpFetcher is asked for the size, so an https download reports -1 throughout; a
        // total of 0 or less is also treated as unknown below.
        long total = isHttps(apkUrl) ? -1 : new HttpFetcher(apkUrl).getContentLength();
        InputStream in = openStream(apkUrl);
        if (in == null) {
            throw new IOException("无法连接下载服务器");
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            // -2 is a value no percentage takes, so the first chunk always emits, even -1 for an
            // unknown size.
            int lastPercent = -2;
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                // Example: total 2000000 and done 1234567 give 123456700 / 2000000 = 61; the
                // product is taken in long, and min caps the value at 100 if more bytes arrive
                // than announced.
                int percent = total > 0 ? (int) Math.min(100, done * 100 / total) : -1;
                // Emits only when the percentage changes, not once per 8 KB chunk.
                if (percent != lastPercent) {
                    lastPercent = percent;
                    emitter.onNext(percent);
                }
            }
        }
    }

    private static boolean matchesMd5(File file, String expected) {
        String actual = Md5Utils.computeMd5(file);
        // A null expected value compares as empty, and an empty computed digest never matches, so
        // an answer without an MD5 always fails verification.
        return !TextUtils.isEmpty(actual) && actual.equalsIgnoreCase(expected == null ? "" : expected.trim());
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), APK_MIME);
        // NEW_TASK is needed because the application context, not an activity, starts the
        // installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            appContext.startActivity(intent);
        } catch (Exception e) {
            // no installer, or the platform refuses a file: Uri
            Timber.e(e, "cannot open the installer");
            // The apk stays on disk, so the user is given its path.
            ToastUtils.showLong("安装包已下载至 " + apk.getAbsolutePath() + "，请手动安装");
        }
    }

    /**
     * The last path segment of the apk url.
     */
    private static String apkFileName(UpdateInfo info) {
        return Uri.parse(info.getApkUrl()).getLastPathSegment();
    }

    private static InputStream openStream(String url) {
        // The scheme picks the fetcher; callers treat a null stream as a failure.
        return isHttps(url) ? new HttpsFetcher(url).openStream() : new HttpFetcher(url).openStream();
    }

    private static boolean isHttps(String url) {
        return url.regionMatches(true, 0, "https:", 0, 6);
    }

    private Activity liveActivity() {
        Activity activity = activityRef.get();
        // A finishing activity counts as gone, so callers skip their dialogs.
        return activity == null || activity.isFinishing() ? null : activity;
    }

    private static void dismiss(ProgressDialog dialog) {
        // Null when the check ran without a wait dialog; the isShowing test keeps a dismissed
        // dialog from being dismissed again.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Builds an UpdateManager: the url to check, and whether the check shows a wait dialog
     * (showProgress, default true) and tells the user when there is nothing new or the check failed
     * (showNoUpdateTip, default true).
     */
    public static class UpdateRequestBuilder {
        private final Activity activity;
        /**
         * No default: without setUrl, check only logs an error.
         */
        private String url;
        private boolean showProgress = true;
        private boolean showNoUpdateTip = true;

        public UpdateRequestBuilder(Activity activity) {
            this.activity = activity;
        }

        public UpdateRequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public UpdateRequestBuilder setShowProgress(boolean showProgress) {
            this.showProgress = showProgress;
            return this;
        }

        public UpdateRequestBuilder setShowNoUpdateTip(boolean showNoUpdateTip) {
            this.showNoUpdateTip = showNoUpdateTip;
            return this;
        }

        /**
         * Each call creates a new manager from the current settings; later setter calls do not
         * change one that is already built.
         */
        public UpdateManager build() {
            return new UpdateManager(this);
        }
    }
}
