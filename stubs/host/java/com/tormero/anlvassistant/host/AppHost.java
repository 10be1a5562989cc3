/*
 * The program's host: stands in for the device and its user's launcher. It starts the server
 * stand-in (AlServer) on loopback, then the launcher activity from the manifest (SplashActivity_)
 * under Robolectric, and follows each screen the app opens: it prints which screen is showing with
 * its visible texts (and any dialog or toast), saves a picture of it (Robolectric's native
 * graphics) as target/screens/NN-Screen.png, and starts the next activity the app asked for. For
 * startActivityForResult it runs the started screen and hands its result back when it finishes.
 * Everything else is the app's own classes.
 *
 * It stops when no new screen opens (a screen waits for the user, or the app closed) or after 12
 * screens. A screen "settles" when the main looper has had nothing to do for 1 s of real time and
 * no background task (RxJava's schedulers, AsyncTask's pool) runs, at most 20 s; the device clock
 * runs along.
 *
 * Device settings: the storage permission is granted (a user would grant it). The user: the
 * system property anlv.taps, a comma-separated script of steps done in order, each when its view
 * is shown on the current screen or dialog: "viewIdName" clicks it, "viewIdName=text" types the
 * text into it. Without a script it stops at the first screen that waits for input.
 *
 * Not a test: its name matches none of surefire's default patterns, so `mvn test` leaves it out;
 * the README's "Start" section gives the command (-Dtest=AppHost).
 */
package com.tormero.anlvassistant.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormero.anlvassistant.activity.SplashActivity_;
import com.tormero.anlvassistant.host.server.AlServer;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    private static final int MAX_SCREENS = 12;
    private static final long QUIET_MS = 1000;
    private static final long WAIT_MS = 20000;
    private static final long STEP_MS = 50;

    /** A screen on the back stack, with the request code it was started for (-1: none). */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final Deque<Screen> stack = new ArrayDeque<>();
    private final List<String> taps = new ArrayList<>();
    private final File screensDir = new File("target/screens");
    private final AtomicInteger backgroundTasks = new AtomicInteger();
    private int shown;
    private int toasts;
    private List<String> lastShown;
    private Activity lastActivity;

    @Test
    public void run() throws Exception {
        AlServer.start();
        RxJavaPlugins.setScheduleHandler(task -> () -> {
            backgroundTasks.incrementAndGet();
            try {
                task.run();
            } finally {
                backgroundTasks.decrementAndGet();
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        String script = System.getProperty("anlv.taps", "").trim();
        if (!script.isEmpty()) taps.addAll(Arrays.asList(script.split("\\s*,\\s*")));
        screensDir.mkdirs();
        File[] old = screensDir.listFiles();
        if (old != null) for (File f : old) f.delete();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity_.class.getName());
        stack.push(new Screen(Robolectric.buildActivity(SplashActivity_.class, launch).setup(), -1));

        show(stack.peek().activity());
        while (shown < MAX_SCREENS) {
            settle();
            Screen top = stack.peek();
            ShadowActivity.IntentForResult next = shadowOf(top.activity()).getNextStartedActivityForResult();
            shadowOf(app).clearNextStartedActivities();
            if (next != null) {
                if (!open(next)) break;
            } else if (top.activity().isFinishing()) {
                closeTop(true);
                if (stack.isEmpty()) {
                    System.out.println("[host] the app closed");
                    break;
                }
            } else {
                show(top.activity());
                if (!tap(top.activity())) {
                    System.out.println("[host] " + name(top.activity()) + " waits for the user"
                            + (taps.isEmpty() ? "" : "; script steps left: " + taps));
                    break;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (!stack.peek().activity().isFinishing()) show(stack.peek().activity());
        }
        if (shown >= MAX_SCREENS) System.out.println("[host] stopped after " + MAX_SCREENS + " screens");
        System.out.println("[host] pictures in " + screensDir.getAbsolutePath());
    }

    /**
     * Starts the activity the app asked for on top of the stack (after the screens its flags
     * clear, CLEAR_TASK: all, CLEAR_TOP: down to and including one of its class); false if the
     * intent is for no activity of the app.
     */
    private boolean open(ShadowActivity.IntentForResult next) throws ClassNotFoundException {
        Intent intent = next.intent;
        if (intent.getComponent() == null) {
            System.out.println("[host] the app asked for an outside activity: " + intent);
            return false;
        }
        String className = intent.getComponent().getClassName();
        Class<? extends Activity> type = Class.forName(className).asSubclass(Activity.class);
        boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                && stack.stream().anyMatch(s -> s.activity().getClass() == type);
        if (clearTask || clearTop) {
            boolean found = false;
            while (!stack.isEmpty() && !found) {
                found = !clearTask && stack.peek().activity().getClass() == type;
                stack.peek().activity().finish();
                closeTop(false);
            }
        }
        while (!stack.isEmpty() && stack.peek().activity().isFinishing()) closeTop(false);
        if (!stack.isEmpty()) {
            stack.peek().controller.pause().stop();
            stack.peek().stopped = true;
        }
        stack.push(new Screen(Robolectric.buildActivity(type, intent).setup(), next.requestCode));
        return true;
    }

    /**
     * Ends the top screen; with comeBack the one below comes back and, if it asked, gets the
     * result.
     */
    private void closeTop(boolean comeBack) {
        Screen done = stack.pop();
        Activity activity = done.activity();
        int resultCode = shadowOf(activity).getResultCode();
        Intent data = shadowOf(activity).getResultIntent();
        System.out.println("[host] " + name(activity) + " finished"
                + (done.requestCode >= 0 ? " with result " + resultCode : ""));
        if (!done.stopped) done.controller.pause().stop();
        done.controller.destroy();
        Screen back = stack.peek();
        if (!comeBack || back == null || back.activity().isFinishing()) return;
        back.controller.restart();
        if (done.requestCode >= 0) {
            shadowOf(back.activity()).receiveResult(done.controller.getIntent(), resultCode, data);
        }
        back.controller.resume();
        back.stopped = false;
    }

    /**
     * Runs the main looper along real time (the device clock too) until neither it nor the
     * background threads (RxJava's schedulers, AsyncTask's pool) had work for QUIET_MS, at most
     * WAIT_MS, or until the screens change.
     */
    private void settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        ThreadPoolExecutor asyncTasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long start = System.currentTimeMillis();
        long lastWork = start;
        while (true) {
            long now = System.currentTimeMillis();
            Duration due = looper.getNextScheduledTaskTime();
            if (!looper.isIdle() || (!due.isZero() && due.toMillis() <= SystemClock.uptimeMillis() + STEP_MS)
                    || backgroundTasks.get() > 0 || asyncTasks.getActiveCount() > 0) {
                lastWork = now;
            }
            looper.idleFor(Duration.ofMillis(STEP_MS));
            Activity top = stack.peek().activity();
            if (shadowOf(top).peekNextStartedActivityForResult() != null || top.isFinishing()) return;
            if (now - lastWork >= QUIET_MS || now - start >= WAIT_MS) return;
            Thread.sleep(STEP_MS);
        }
    }

    /**
     * Prints the screen with its dialog and new toasts, and saves its picture, unless it shows
     * just what was printed last.
     */
    private void show(Activity activity) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Dialog dialog = openDialog(activity);
        List<String> lines = new ArrayList<>();
        texts(decor, "  ", lines);
        if (dialog != null) {
            lines.add("  [dialog]");
            texts(dialog.getWindow().getDecorView(), "    ", lines);
        }
        lines.add(0, name(activity));
        boolean newToast = ShadowToast.shownToastCount() > toasts;
        toasts = ShadowToast.shownToastCount();
        if (!newToast && lines.equals(lastShown) && activity == lastActivity) return;
        lastShown = new ArrayList<>(lines);
        lastActivity = activity;
        if (newToast) lines.add("  [toast] " + ShadowToast.getTextOfLatestToast());
        shown++;
        System.out.println();
        System.out.println("[screen " + shown + "] " + String.join("\n", lines));
        save(decor, String.format("%02d-%s", shown, name(activity)));
        if (dialog != null) save(dialog.getWindow().getDecorView(), String.format("%02d-%s-dialog", shown, name(activity)));
    }

    /** The newest dialog of the activity that is showing, or null. */
    private static Dialog openDialog(Activity activity) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context context = dialogs.get(i).getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context == activity && dialogs.get(i).isShowing()) return dialogs.get(i);
        }
        return null;
    }

    private static void texts(View view, String indent, List<String> lines) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String id = idName(view);
            String suffix = id == null ? "" : "   #" + id;
            if (text.getText().length() > 0) {
                lines.add(indent + oneLine(text.getText()) + suffix);
            } else if (text.getHint() != null && text.getHint().length() > 0) {
                lines.add(indent + "(" + oneLine(text.getHint()) + ")" + suffix);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), indent, lines);
        }
    }

    private static String oneLine(CharSequence text) {
        String s = text.toString().replaceAll("\\s*\\n\\s*", " / ");
        return s.length() > 200 ? s.substring(0, 200) + "…" : s;
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void save(View view, String fileName) throws IOException {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            System.out.println("  (no picture: the window has no size)");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(screensDir, fileName + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file.getPath());
    }

    /**
     * Does the next script steps whose views are shown on the dialog or the screen: types texts,
     * up to and including one click. False if the next step's view is not shown.
     */
    private boolean tap(Activity activity) {
        boolean done = false;
        while (!taps.isEmpty()) {
            String step = taps.get(0);
            int eq = step.indexOf('=');
            String idName = eq < 0 ? step : step.substring(0, eq);
            Dialog dialog = openDialog(activity);
            View view = null;
            if (dialog != null) view = find(dialog.getWindow().getDecorView(), idName);
            if (view == null) view = find(activity.getWindow().getDecorView(), idName);
            if (view == null || !view.isShown()) return done;
            taps.remove(0);
            done = true;
            if (eq < 0) {
                System.out.println("[host] tap #" + idName);
                view.performClick();
                return true;
            }
            System.out.println("[host] type \"" + step.substring(eq + 1) + "\" into #" + idName);
            ((TextView) view).setText(step.substring(eq + 1));
        }
        return done;
    }

    private static View find(View root, String idName) {
        String pkg = root.getContext().getPackageName();
        int id = root.getResources().getIdentifier(idName, "id", pkg);
        if (id == 0) id = root.getResources().getIdentifier(idName, "id", "android");
        return id == 0 ? null : root.findViewById(id);
    }

    private static String name(Activity activity) {
        return activity.getClass().getSimpleName();
    }
}
