/*
 * Tests the update check that the main screen runs against the server's user/update, and the check
 * a user asks for through UpdateManager. When the server has a newer version, a dialog shows the
 * version and its change log. Accepting downloads the APK, replacing a stale file, and starts an
 * ACTION_VIEW installer intent on it. When the installed version is newest, nothing shows. A
 * requested check toasts either "up to date" or a failure. updateDialog finds the dialog by its
 * title prefix, and nextViewIntent drains started activities until it finds a VIEW intent.
 */
package com.tormero.anlvassistant.activity;

import static com.tormero.anlvassistant.activity.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.service.ApiClient;
import com.tormero.anlvassistant.upgrade.UpdateManager;
import com.tormero.anlvassistant.util.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** Job 9: the main screen's update check against the server's user/update. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * This is a field so that the waitUntil lambda at 667 can assign it, which a local variable
     * would not allow.
     */
    private Intent installer;

    @Before
    public void setUp() {
        TestSupport.reset();
        // Only the config is loaded and nobody logs in, so these checks run without a session.
        TestSupport.afterSplash();
    }

    @After
    public void tearDown() {
        // This undoes the io scheduler override of the second test, so other tests get the default
        // Schedulers.io.
        RxJavaPlugins.reset();
    }

    @Test
    public void aNewerVersionShowsItsChangeLogAndDownloadsTheCheckedApk() throws IOException {
        // Setting up the main screen starts its update check. No version code is changed here,
        // unlike in the next test.
        Robolectric.buildActivity(MainActivity_.class).setup();
        waitUntil("the update dialog", () -> updateDialog() != null);
        AlertDialog dialog = updateDialog();
        assertEquals("发现新版本 1.1", ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString());
        String message = ((TextView) dialog.findViewById(R.id.dialogMessageText)).getText().toString();
        assertEquals("发现新版本，是否立即更新？\n\n更新内容：\n1. 草稿箱支持搜索\n2. 修复无证查验超时提示", message);

        // an earlier, broken download fails the MD5 check and is fetched again
        File apk = new File(StoragePaths.DOWNLOAD_DIR, "anlvassistant-1.1.apk");
        apk.getParentFile().mkdirs();
        // These three bytes cannot match the served APK's MD5, so the download has to run again
        // and overwrite them.
        Files.write(apk.toPath(), new byte[]{1, 2, 3});

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The assignment inside the condition keeps the found intent, because nextViewIntent
        // consumes it from Robolectric's list.
        waitUntil("the installer", () -> (installer = nextViewIntent()) != null);
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(apk.getAbsolutePath(), installer.getData().getPath());
        try (InputStream served = getClass().getResourceAsStream("/anlvserver/anlvassistant-1.1.apk")) {
            // A byte-for-byte match with the served resource shows that the broken file was fully
            // replaced, not appended to.
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
    }

    @Test
    public void nothingShowsWhenTheInstalledVersionIsTheNewest() throws Exception {
        // Raising the installed versionCode to 2 makes the server's version no longer newer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
        // background work on one thread, so that the check is known to be over
        ExecutorService io = Executors.newSingleThreadExecutor();
        // Routing Schedulers.io to one thread makes its work strictly ordered.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(io));
        Robolectric.buildActivity(MainActivity_.class).setup();
        // The empty task queues behind the check's io work on the single thread, so get() returns
        // only once that work is done.
        io.submit(() -> { }).get();
        // This runs any result the check posted back to the main thread before the assertions
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        io.shutdown();

        assertNull(updateDialog());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aCheckAskedForByTheUserTellsTheOutcome() {
        // A plain Activity starts no check of its own, so only the checks below run.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 3;

        check(activity, "user/update?versionCode=3");
        waitUntil("the answer", () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(updateDialog());

        // an address the server does not serve
        check(activity, "user/updates?versionCode=3");
        waitUntil("the failure", () -> "检查更新失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void check(Activity activity, String path) {
        // The URL is taken whole from the base URL plus the path, so the query string chooses the
        // version code sent.
        new UpdateManager.UpdateRequestBuilder(activity).setUrl(ApiClient.getBaseUrl() + path)
                .setShowProgress(false).build().check();
    }

    private static AlertDialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                View title = shadowOf((AlertDialog) dialog).getCustomTitleView();
                // The dialog is matched by its custom title's "发现新版本" prefix among all shown
                // dialogs, and null means none is showing.
                if (title instanceof TextView && ((TextView) title).getText().toString().startsWith("发现新版本")) {
                    return (AlertDialog) dialog;
                }
            }
        }
        return null;
    }

    private static Intent nextViewIntent() {
        Intent next;
        // Starts that are not VIEW are discarded, and null is returned when the list runs out, so
        // waitUntil keeps polling.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(next.getAction())) return next;
        }
        return null;
    }
}
