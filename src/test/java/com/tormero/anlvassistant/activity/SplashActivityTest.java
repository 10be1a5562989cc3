/*
 * Drives the splash screen from a launcher intent through a first start. It covers privacy consent
 * on PrivacyActivity (request 22), the storage permission request (code 20), and the login screen,
 * which opens when the area sync finds no session. The test ends on the main screen, with areas
 * saved to Realm. The helpers play the user and the system: they build each started screen, tap a
 * button, and feed the outcome back through receiveResult or onRequestPermissionsResult. A second
 * test covers declining the terms and refusing storage.
 */
package com.tormero.anlvassistant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.PrivacyActivity;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.entity.Area;
import com.tormero.anlvassistant.util.AppState;
import com.tormero.anlvassistant.util.RealmHelper;
import com.tormero.anlvassistant.util.SharedPrefs;
import com.tormero.anlvassistant.util.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Before
    public void setUp() {
        // reset, rather than startLoggedIn, leaves nobody logged in and the config unloaded, so
        // the splash has to do both itself.
        TestSupport.reset();
    }

    private static SplashActivity_ launch() {
        // The MAIN and LAUNCHER intent matches the one a home screen sends.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity_.class);
        return Robolectric.buildActivity(SplashActivity_.class, launcher).setup().get();
    }

    /** The privacy screen the splash opened, answered with one of its buttons; the answer goes back. */
    private static void answerPrivacy(SplashActivity_ splash, int button) {
        // Taking the entry off the list means that later waits see only starts made after the
        // privacy step.
        ShadowActivity.IntentForResult privacy = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(PrivacyActivity.class.getName(), privacy.intent.getComponent().getClassName());
        assertEquals(22, privacy.requestCode);
        PrivacyActivity terms = Robolectric.buildActivity(PrivacyActivity.class, privacy.intent).setup().get();
        terms.findViewById(button).performClick();
        assertTrue(terms.isFinishing());
        // The privacy screen's result code goes back to the splash, just as the system would
        // return it after the screen finishes.
        shadowOf(splash).receiveResult(privacy.intent, shadowOf(terms).getResultCode(), null);
    }

    /** Waits for the storage request the splash makes from its start task, and answers it. */
    private static void answerStorage(SplashActivity_ splash, boolean grant) {
        // Robolectric records both the permission request and a started-for-result entry for the
        // system permission screen, so the test waits for both before answering.
        TestSupport.waitUntil("the storage request", () -> shadowOf(splash).getLastRequestedPermission() != null
                && shadowOf(splash).peekNextStartedActivityForResult() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(20, request.requestCode);
        assertEquals(STORAGE, request.requestedPermissions[0]);
        shadowOf(splash).getNextStartedActivityForResult(); // the system's permission screen
        Application app = RuntimeEnvironment.getApplication();
        // The shadow application's permission state is set before the callback, so any later
        // checkSelfPermission by the splash agrees with the result array.
        if (grant) shadowOf(app).grantPermissions(STORAGE);
        else shadowOf(app).denyPermissions(STORAGE);
        // Robolectric does not answer permission requests on its own, so the callback is called
        // directly with the same request code.
        splash.onRequestPermissionsResult(20, new String[]{STORAGE},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void firstStartAgreesGrantsLogsInSyncsAreasAndOpensMain() {
        SplashActivity_ splash = launch();
        answerPrivacy(splash, R.id.privacyAgreeButton);
        // Agreeing stores 1 under "privacy" in the package's SharedPrefs, while the default of 0
        // reads as not yet agreed.
        assertEquals(1, new SharedPrefs(splash.getPackageName()).readInt("privacy", 0));

        answerStorage(splash, true);
        // the area sync needs a session: the server's 400 opens the login screen
        TestSupport.waitUntil("the login screen", () -> shadowOf(splash).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(LoginActivity_.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(0, login.requestCode);
        // By the time login is asked for, the storage grant has already led to the log and error
        // directories and the loaded config.
        assertTrue(new File(StoragePaths.LOG_DIR).isDirectory());
        assertTrue(new File(StoragePaths.ERROR_DIR).isDirectory());
        assertFalse(AlApplication.isConfigMissing());

        LoginActivity_ loginScreen = Robolectric.buildActivity(LoginActivity_.class, login.intent).setup().get();
        TestSupport.logIn(loginScreen, TestSupport.PHONE, TestSupport.PASSWORD);
        assertTrue(AppState.isApplicationReady());
        shadowOf(splash).receiveResult(login.intent, shadowOf(loginScreen).getResultCode(), null);

        // The splash finishes as it starts the main screen, so isFinishing marks the end of its
        // sync work.
        TestSupport.waitUntil("the main screen", splash::isFinishing);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
        // The timestamp and the 9 areas are the server's data as saved by the sync.
        assertEquals("2022-02-10 08:00:00", RealmHelper.getLastAreaUpdateTime());
        Realm realm = Realm.getDefaultInstance();
        assertEquals(9, realm.where(Area.class).findAll().size());
        // The test closes the Realm instance it opened at 248.
        realm.close();
    }

    @Test
    public void disagreeingClosesTheAppAndAStorageRefusalEndsInTheFailureDialog() {
        SplashActivity_ splash = launch();
        answerPrivacy(splash, R.id.privacyDisagreeButton);
        assertTrue(splash.isFinishing());

        // The second launch is asked for privacy again, since answerPrivacy requires a new privacy
        // start.
        SplashActivity_ again = launch();
        answerPrivacy(again, R.id.privacyAgreeButton);
        answerStorage(again, false);
        TestSupport.waitUntil("the failure dialog", () -> ShadowDialog.getLatestDialog() != null);
        // YES on the failure dialog closes the splash with RESULT_CANCELED, as asserted below.
        TestSupport.answerDialog(TestSupport.YES);
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }
}
