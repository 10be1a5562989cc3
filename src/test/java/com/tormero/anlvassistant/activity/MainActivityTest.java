/*
 * Tests the main screen's gates. With nobody logged in, the screen opens the login screen. Each of
 * four entries first asks for a login with its own request code. It then asks for the permissions
 * in TestSupport.CAMERA_PHONE_STORAGE with a second code, and only then opens its screen. Each
 * round logs out and denies the permissions again, so both gates are crossed every time. The test
 * ends by pressing back twice; the second press tries to end the process, and exitOf catches that
 * attempt.
 */
package com.tormero.anlvassistant.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.afterSplash();
    }

    @Test
    public void entriesAskForLoginThenPermissionsThenOpenTheirScreens() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class,
                MainActivity_.intentBuilder(app).get()).setup().get();
        assertEquals("安旅助手(演示环境)", ((TextView) main.findViewById(R.id.title_text_actionbar)).getText().toString());
        // nobody is logged in: the login screen opens
        assertEquals(LoginActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // entry view, login request code, permission request code, the screen it opens
        Object[][] entries = {
                {R.id.scanImage, 11, 6, TypeSelectActivity_.class},
                {R.id.draftLayout, 19, 7, DraftManageActivity_.class},
                {R.id.scanQrLayout, 18, 5, ScanQrCodeActivity_.class},
                {R.id.noCertificateVerifyLayout, 3, 2, Wzhy1Activity_.class}};
        for (Object[] entry : entries) {
            // Logging out and denying the permissions makes the next tap meet both gates again.
            AlApplication.logout(false);
            shadowOf(app).denyPermissions(TestSupport.CAMERA_PHONE_STORAGE);
            // The pause lets the double-tap guard pass since the previous round's tap.
            TestSupport.pause();
            main.findViewById((Integer) entry[0]).performClick();
            ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(LoginActivity_.class.getName(), login.intent.getComponent().getClassName());
            assertEquals(entry[1], login.requestCode);
            LoginActivity_ loginScreen = Robolectric.buildActivity(LoginActivity_.class, login.intent).setup().get();
            TestSupport.logIn(loginScreen, TestSupport.PHONE, TestSupport.PASSWORD);
            TestSupport.pause(); // the result repeats the tap: a login takes longer than the double-tap guard
            // The login screen's own result code is passed on, so the main screen sees a real
            // successful login.
            shadowOf(main).receiveResult(login.intent, shadowOf(loginScreen).getResultCode(), null);

            ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
            assertEquals(entry[2], asked.requestCode);
            assertArrayEquals(TestSupport.CAMERA_PHONE_STORAGE, asked.requestedPermissions);
            // Consumes the system permission screen's intent, so the next started activity read is
            // the entry's own screen.
            shadowOf(main).getNextStartedActivity(); // the system's permission screen
            shadowOf(app).grantPermissions(TestSupport.CAMERA_PHONE_STORAGE);
            // The shadow grants the permissions before the result arrives, and the result array
            // reports PERMISSION_GRANTED three times.
            main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{
                    PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) entry[3]).getName(), opened.getComponent().getClassName());
        }

        // back twice within 2 s leaves the app
        TestSupport.pause();
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press within 2 s calls System.exit with status 0, which exitOf returns as the
        // exception "exit 0".
        assertEquals("exit 0", exitOf(main::onBackPressed).getMessage());
        assertTrue(main.isFinishing());
    }

    /**
     * Runs what ends the process with System.exit and returns the SecurityException that stopped the
     * exit (a test can't let the JVM end); fails when nothing tried to exit.
     */
    private static SecurityException exitOf(Runnable action) {
        // The installed manager lets every permission check pass except exit, which throws with
        // the status. The action therefore runs normally until it tries to exit; System.exit(0),
        // for example, gives "exit 0". The finally block restores the previous manager on every
        // path.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            return e;
        } finally {
            System.setSecurityManager(previous);
        }
        throw new AssertionError("nothing tried to end the process");
    }
}
