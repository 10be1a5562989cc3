/*
 * The program's host: stands in for the device and its user. It starts the server stand-in
 * (AlServer) on loopback, then the launcher activity from the manifest (SplashActivity_) under
 * Robolectric, and follows each screen the app opens: it prints which screen is showing with its
 * visible texts (and any dialog, permission request or toast), saves a picture of it (Robolectric's
 * native graphics) as target/screens/NN-Screen.png, and starts the next activity the app asked for.
 * For startActivityForResult it runs the started screen and hands its result back, with the
 * request code it was started with, when it finishes. Everything else is the app's own classes.
 *
 * The device's part: the system's permission dialog (answered by the script), the back key,
 * surfaces created when a screen shows (destroyed when it stops), sound (MediaPlayer plays any
 * source), services the app starts (a service of another process, android:process, runs on when
 * the app's process ends), an exception on the main thread handed to the thread's
 * uncaught-exception handler, the end of the process (System.exit), the network (the offline and
 * online steps), and the settings
 * anlv.geo=LON,LAT (the position), anlv.gallery=DIR (the pictures of the media provider,
 * GalleryProvider), anlv.extras=key=value;... (extras of a start: step) and anlv.scene (what the
 * camera sees).
 *
 * It stops when no new screen opens (a screen waits for the user, or the app closed) or after 12
 * screens without a step of the script. A screen "settles" when the main looper has had nothing to
 * do for 1 s of real time and no background task (RxJava's schedulers, AsyncTask's pool, Glide's
 * image loads) runs, at most 20 s; the device clock runs along. A screen that shows the same texts
 * as when it was printed is drawn again before each step, and its picture saved again if it
 * changed (images that loaded since).
 *
 * The user: the system property anlv.taps, a comma-separated script of steps done in order, each
 * when what it needs is shown on the current screen or dialog (the README lists the steps).
 * Without a script it stops at the first screen that waits for input.
 *
 * Not a test: its name matches none of surefire's default patterns, so `mvn test` leaves it out;
 * the README's "Start" section gives the command (-Dtest=AppHost).
 */
package com.tormero.anlvassistant.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tormero.anlvassistant.activity.SplashActivity_;
import com.tormero.anlvassistant.host.server.AlServer;
import com.tormero.anlvassistant.widget.ItemRemoveRecyclerView;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    /** A screen on the back stack, with the request code it was started for (-1: none). */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        final boolean byHost;
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, int requestCode, boolean byHost) {
            this.controller = controller;
            this.requestCode = requestCode;
            this.byHost = byHost;
        }

        Activity activity() {
            return controller.get();
        }
    }

    /** The app ended its process (System.exit), stopped by the host's security manager. */
    private static final class ProcessEnded extends SecurityException {
        ProcessEnded(int status) {
            super("System.exit(" + status + ")");
        }
    }

    private final Deque<Screen> stack = new ArrayDeque<>();
    private final List<String> taps = new ArrayList<>();
    private final File screensDir = new File("target/screens");
    private final AtomicInteger backgroundTasks = new AtomicInteger();
    private final Set<SurfaceHolder.Callback> surfaces = Collections.newSetFromMap(new IdentityHashMap<>());
    private Application app;
    private ShadowActivity.PermissionsRequest permissionDialog;
    private Location position;
    private NetworkInfo network;
    /** The services that run, the process each runs in (the manifest's android:process). */
    private final Map<ServiceController<? extends Service>, String> services = new HashMap<>();
    /** What was drawn of the screen printed last, by picture file name. */
    private final Map<String, Bitmap> pictures = new HashMap<>();
    private boolean waitedForServices;
    private int shown;
    private int sinceStep;
    private int toasts;
    private int serviceStarts;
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
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        if (System.getProperty(GalleryProvider.GALLERY_PROPERTY) != null) GalleryProvider.install();
        String geo = System.getProperty("anlv.geo");
        if (geo != null) locate(geo.split("\\s*,\\s*"));
        String script = System.getProperty("anlv.taps", "").trim();
        if (!script.isEmpty()) taps.addAll(Arrays.asList(script.split("\\s*,\\s*")));
        screensDir.mkdirs();
        File[] old = screensDir.listFiles();
        if (old != null) for (File f : old) f.delete();

        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkPermission(java.security.Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new ProcessEnded(status);
            }
        });
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app, SplashActivity_.class.getName());
            open(new ShadowActivity.IntentForResult(launch, -1), false);
            follow();
        } finally {
            System.setSecurityManager(previous);
        }
        System.out.println("[host] pictures in " + screensDir.getAbsolutePath());
    }

    /** Follows the screens, the services and the user's steps until the app waits or closes. */
    private void follow() throws Exception {
        while (sinceStep < MAX_SCREENS) {
            try {
                settle();
                startServices();
                if (position != null && !shadowOf(locationManager()).getLocationUpdateListeners().isEmpty()) {
                    shadowOf(locationManager()).simulateLocation(position);
                }
                ShadowActivity.IntentForResult next = shadowOf(app).getNextStartedActivityForResult();
                shadowOf(app).clearNextStartedActivities();
                Screen top = stack.peek();
                if (next != null && REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                    permissionDialog = shadowOf(top.activity()).getLastRequestedPermission();
                    lastShown = null;
                } else if (next != null) {
                    if (!open(next, false)) return;
                    continue;
                } else if (top == null && !waitedForServices && servicesRunning()) {
                    waitedForServices = true; // a service of another process does its work
                    continue;
                } else if (top == null) {
                    System.out.println("[host] the app closed");
                    return;
                } else if (top.activity().isFinishing()) {
                    closeTop(true);
                    continue;
                }
                show(top.activity());
                if (!step(top.activity())) {
                    System.out.println("[host] " + name(top.activity()) + " waits for the user"
                            + (taps.isEmpty() ? "" : "; script steps left: " + taps));
                    return;
                }
                sinceStep = 0;
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException e) {
                Throwable cause = e;
                while (cause.getCause() != null && !(cause instanceof ProcessEnded)) cause = cause.getCause();
                if (cause instanceof ProcessEnded) {
                    System.out.println("[host] the app ended its process: " + cause.getMessage());
                    while (!stack.isEmpty()) closeTop(false);
                    services.values().removeIf(app.getApplicationInfo().processName::equals);
                    for (Map.Entry<ServiceController<? extends Service>, String> service : services.entrySet()) {
                        System.out.println("[host] service " + name(service.getKey().get()) + " runs on in process " + service.getValue());
                    }
                } else {
                    // an exception on the main thread: the thread's handler gets it, as on a device
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        System.out.println("[host] stopped after " + MAX_SCREENS + " screens without a step");
    }

    /**
     * Starts the activity the app asked for on top of the stack (after the screens its flags
     * clear, CLEAR_TASK: all, CLEAR_TOP: down to and including one of its class); false if the
     * intent is for no activity of the app.
     */
    private boolean open(ShadowActivity.IntentForResult next, boolean byHost) throws Exception {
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
        if (!stack.isEmpty()) stop(stack.peek());
        stack.push(new Screen(Robolectric.buildActivity(type, intent).setup(), next.requestCode, byHost));
        waitedForServices = false;
        sinceStep++;
        show(stack.peek().activity());
        return true;
    }

    /** Pauses and stops a screen that another covers; its surfaces go. */
    private void stop(Screen screen) {
        if (screen.stopped) return;
        screen.controller.pause().stop();
        screen.stopped = true;
        for (SurfaceView view : views(screen.activity().getWindow().getDecorView(), SurfaceView.class)) {
            for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                if (surfaces.remove(callback)) callback.surfaceDestroyed(view.getHolder());
            }
        }
    }

    /**
     * Ends the top screen; with comeBack the one below comes back and, if it asked, gets the
     * result with its request code.
     */
    private void closeTop(boolean comeBack) {
        Screen done = stack.pop();
        Activity activity = done.activity();
        int resultCode = shadowOf(activity).getResultCode();
        Intent data = shadowOf(activity).getResultIntent();
        System.out.println("[host] " + name(activity) + " finished"
                + (done.requestCode >= 0 || done.byHost ? " with result " + resultCode : "")
                + (done.byHost && data != null ? " " + extras(data.getExtras()) : ""));
        stop(done);
        done.controller.destroy();
        Screen back = stack.peek();
        if (!comeBack || back == null || back.activity().isFinishing()) return;
        back.controller.restart();
        if (done.requestCode >= 0) {
            shadowOf(back.activity()).internalCallDispatchActivityResult(null, done.requestCode, resultCode, data);
        }
        back.controller.resume();
        back.stopped = false;
    }

    /**
     * Runs the services the app started (KillSelfService), as the device does, each in the
     * process the manifest gives it.
     */
    private void startServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String process = app.getPackageManager().getServiceInfo(intent.getComponent(), 0).processName;
            System.out.println("[host] service " + intent.getComponent().getShortClassName() + " starts"
                    + (process.equals(app.getApplicationInfo().processName) ? "" : " in process " + process));
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            services.put(Robolectric.buildService(type, intent).create().startCommand(0, ++serviceStarts), process);
        }
    }

    /** True if a service runs; the ones that stopped themselves are destroyed. */
    private boolean servicesRunning() {
        services.keySet().removeIf(service -> {
            if (!shadowOf(service.get()).isStoppedBySelf()) return false;
            service.destroy();
            return true;
        });
        return !services.isEmpty();
    }

    /** The device's position: location on, both providers on, the fix as the last known one. */
    private void locate(String[] lonLat) {
        position = new Location(LocationManager.GPS_PROVIDER);
        position.setLongitude(Double.parseDouble(lonLat[0]));
        position.setLatitude(Double.parseDouble(lonLat[1]));
        position.setAccuracy(10f);
        position.setTime(System.currentTimeMillis());
        position.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).setLocationEnabled(true);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(locationManager()).setProviderEnabled(provider, true);
            shadowOf(locationManager()).setLastKnownLocation(provider, position);
        }
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Runs the main looper along real time (the device clock too) until neither it nor the
     * background threads (RxJava's schedulers, AsyncTask's pool, Glide's loads) had work for
     * QUIET_MS, at most WAIT_MS, or until the screens change.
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
                    || backgroundTasks.get() > 0 || asyncTasks.getActiveCount() > 0 || imagesLoad()) {
                lastWork = now;
            }
            looper.idleFor(Duration.ofMillis(STEP_MS));
            if (shadowOf(app).peekNextStartedActivityForResult() != null || shadowOf(app).peekNextStartedService() != null) return;
            if (!stack.isEmpty() && stack.peek().activity().isFinishing()) return;
            if (now - lastWork >= QUIET_MS || now - start >= WAIT_MS) return;
            Thread.sleep(STEP_MS);
        }
    }

    /** True while one of Glide's threads (glide-source-thread-N, ...) runs: an image loads. */
    private static boolean imagesLoad() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("glide-") && thread.getState() == Thread.State.RUNNABLE) return true;
        }
        return false;
    }

    /**
     * Prints the screen with its dialog, the permission request and new toasts, and saves its
     * picture, unless it shows just what was printed last: then only a picture that changed is
     * saved again; creates the surfaces it shows.
     */
    private void show(Activity activity) throws IOException {
        View decor = activity.getWindow().getDecorView();
        for (SurfaceView view : views(decor, SurfaceView.class)) {
            for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                if (view.isShown() && surfaces.add(callback)) callback.surfaceCreated(view.getHolder());
            }
        }
        Dialog dialog = openDialog(activity);
        List<String> lines = new ArrayList<>();
        texts(decor, "  ", lines);
        if (dialog != null) {
            lines.add("  [dialog]");
            texts(dialog.getWindow().getDecorView(), "    ", lines);
        }
        if (permissionDialog != null) {
            lines.add("  [permission dialog] the app asks for " + String.join(", ", permissionDialog.requestedPermissions)
                    + "   (allow / deny)");
        }
        lines.add(0, name(activity));
        boolean newToast = ShadowToast.shownToastCount() > toasts;
        toasts = ShadowToast.shownToastCount();
        boolean same = !newToast && lines.equals(lastShown) && activity == lastActivity;
        if (!same) {
            lastShown = new ArrayList<>(lines);
            lastActivity = activity;
            if (newToast) lines.add("  [toast] " + ShadowToast.getTextOfLatestToast());
            shown++;
            pictures.clear();
            System.out.println();
            System.out.println("[screen " + shown + "] " + String.join("\n", lines));
        }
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
        String id = idName(view);
        String suffix = id == null ? "" : "   #" + id;
        TextView text = view instanceof TextView ? (TextView) view : null;
        if (text != null && text.getText().length() > 0) {
            lines.add(indent + oneLine(text.getText()) + suffix);
        } else if (text != null && text.getHint() != null && text.getHint().length() > 0) {
            lines.add(indent + "(" + oneLine(text.getHint()) + ")" + suffix);
        } else if (view.isClickable() && !(view instanceof ViewGroup) && id != null) {
            lines.add(indent + "[button]" + suffix);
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

    private static String extras(Bundle extras) {
        if (extras == null) return "";
        List<String> pairs = new ArrayList<>();
        for (String key : extras.keySet()) pairs.add(key + "=" + new Gson().toJson(extras.get(key)));
        return String.join(" ", pairs);
    }

    private void save(View view, String fileName) throws IOException {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            if (!pictures.containsKey(fileName)) System.out.println("  (no picture: the window has no size)");
            pictures.put(fileName, null);
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        Bitmap before = pictures.put(fileName, bitmap);
        if (before != null && before.sameAs(bitmap)) return;
        File file = new File(screensDir, fileName + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture" + (before != null ? " drawn again" : "") + ": " + file.getPath());
    }

    /**
     * Does the next script steps that can be done on the dialog or the screen: types texts and sets
     * settings, up to and including one action (a tap, a key, an answer). False if the next step
     * can't be done here.
     */
    private boolean step(Activity activity) throws Exception {
        boolean done = false;
        while (!taps.isEmpty()) {
            String step = taps.get(0);
            String action = step.contains(":") ? step.substring(0, step.indexOf(':')) : "";
            String arg = step.substring(step.indexOf(':') + 1);
            if (permissionDialog != null) {
                if (!step.equals("allow") && !step.equals("deny")) return done;
                taps.remove(0);
                answerPermissions(activity, step.equals("allow"));
                return true;
            }
            Dialog dialog = openDialog(activity);
            View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
            if (step.startsWith("scene=")) {
                taps.remove(0);
                System.out.println("[host] the camera sees " + step.substring(6));
                System.setProperty(ShadowSceneCamera.SCENE_PROPERTY, step.substring(6));
                done = true;
                continue;
            }
            if (step.equals("offline") || step.equals("online")) {
                taps.remove(0);
                System.out.println("[host] the device goes " + step);
                ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (network == null) network = connectivity.getActiveNetworkInfo();
                shadowOf(connectivity).setActiveNetworkInfo(step.equals("online") ? network : null);
                done = true;
                continue;
            }
            if (step.equals("back")) {
                taps.remove(0);
                System.out.println("[host] press back");
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                return true;
            }
            if (action.equals("start")) {
                taps.remove(0);
                String className = arg.contains(".") ? arg : app.getPackageName() + ".activity." + arg;
                Intent intent = new Intent().setClassName(app, className);
                for (String extra : System.getProperty("anlv.extras", "").split(";")) {
                    if (extra.contains("=")) intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
                }
                System.out.println("[host] start " + intent.getComponent().getShortClassName() + " " + extras(intent.getExtras()));
                open(new ShadowActivity.IntentForResult(intent, -1), true);
                return true;
            }
            if (step.equals("refresh")) {
                SwipeRefreshLayout layout = first(root, SwipeRefreshLayout.class);
                if (layout == null) return done;
                taps.remove(0);
                System.out.println("[host] pull down to refresh");
                pullDown(layout);
                return true;
            }
            if (action.equals("row") || action.equals("swipe")) {
                RecyclerView list = action.equals("swipe") ? first(root, ItemRemoveRecyclerView.class) : first(root, RecyclerView.class);
                RecyclerView.ViewHolder row = list == null ? null : list.findViewHolderForAdapterPosition(Integer.parseInt(arg) - 1);
                if (row == null) return done;
                taps.remove(0);
                System.out.println("[host] " + (action.equals("row") ? "tap" : "swipe left") + " row " + arg);
                if (action.equals("swipe")) {
                    swipeLeft(list, row.itemView);
                } else {
                    row.itemView.performClick();
                }
                return true;
            }
            if (action.equals("date")) {
                DatePicker picker = first(root, DatePicker.class);
                if (picker == null) return done;
                taps.remove(0);
                String[] ymd = arg.split("-");
                System.out.println("[host] set the date to " + arg);
                picker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
                done = true;
                continue;
            }
            if (action.equals("text")) {
                View view = withText(root, arg);
                if (view == null) return done;
                taps.remove(0);
                System.out.println("[host] tap \"" + arg + "\"");
                view.performClick();
                return true;
            }
            String target = action.equals("long") || action.equals("sms") ? arg : step;
            int eq = target.indexOf('=');
            String idName = eq < 0 ? target : target.substring(0, eq);
            int times = idName.contains("*") ? Integer.parseInt(idName.substring(idName.indexOf('*') + 1)) : 1;
            if (idName.contains("*")) idName = idName.substring(0, idName.indexOf('*'));
            int nth = idName.contains("@") ? Integer.parseInt(idName.substring(idName.indexOf('@') + 1)) : 1;
            if (idName.contains("@")) idName = idName.substring(0, idName.indexOf('@'));
            View view = find(root, idName, nth);
            if (view == null && dialog != null) view = find(activity.getWindow().getDecorView(), idName, nth);
            if (view == null) return done;
            taps.remove(0);
            done = true;
            if (action.equals("long")) {
                System.out.println("[host] long press #" + idName);
                view.performLongClick();
                return true;
            }
            if (eq < 0) {
                System.out.println("[host] tap #" + idName + (nth > 1 ? " (" + nth + ")" : "") + (times > 1 ? " " + times + " times quickly" : ""));
                for (int i = 0; i < times; i++) {
                    if (i > 0) Thread.sleep(100);
                    view.performClick();
                }
                return true;
            }
            String text = action.equals("sms") ? AlServer.lastSmsCode(target.substring(eq + 1)) : target.substring(eq + 1);
            System.out.println("[host] type \"" + text + "\" into #" + idName + (action.equals("sms") ? " (the SMS code)" : ""));
            ((TextView) view).setText(text);
        }
        return done;
    }

    /** The user answers the permission dialog: the permissions are granted or refused. */
    private void answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = permissionDialog;
        permissionDialog = null;
        System.out.println("[host] " + (allow ? "allow " : "deny ") + String.join(", ", request.requestedPermissions));
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The nth (1-based) shown view with the id name under root, or null. */
    private static View find(View root, String idName, int nth) {
        String pkg = root.getContext().getPackageName();
        int id = root.getResources().getIdentifier(idName, "id", pkg);
        if (id == 0) id = root.getResources().getIdentifier(idName, "id", "android");
        List<View> found = new ArrayList<>();
        for (View view : views(root, View.class)) {
            if (view.getId() == id && id != 0 && view.isShown()) found.add(view);
        }
        return found.size() < nth ? null : found.get(nth - 1);
    }

    /** The shown text view with that text, or its nearest clickable parent; null if none. */
    private static View withText(View root, String text) {
        for (TextView view : views(root, TextView.class)) {
            if (!view.isShown() || !text.contentEquals(view.getText())) continue;
            View target = view;
            while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
            return target.isClickable() ? target : view;
        }
        return null;
    }

    private static <T extends View> T first(View root, Class<T> type) {
        for (T view : views(root, type)) {
            if (view.isShown()) return view;
        }
        return null;
    }

    /** The views of the type under root (root included), in tree order. */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(views(group.getChildAt(i), type));
        }
        return found;
    }

    /** A finger swiping the row to the left and lifting, with the device clock running along. */
    private static void swipeLeft(RecyclerView list, View row) {
        float y = row.getTop() + row.getHeight() / 2f;
        float[] xs = {300, 280, 240, 200, 150};
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xs[i], y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
    }

    /**
     * A finger pulling the layout down from its top in small moves, as far as a refresh needs; then the spinner's
     * animations run out and end as the next frame would (View's onAnimationEnd, where the layout
     * calls its listener: Robolectric draws no frames).
     */
    public static void pullDown(ViewGroup layout) throws Exception {
        float x = layout.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int y = 20; y <= 420; y += 20) {
            int action = y == 20 ? MotionEvent.ACTION_DOWN : y == 420 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            layout.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        onAnimationEnd.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            List<Animation> animations = shadowOf(layout.getChildAt(i)).getAnimations();
            if (!animations.isEmpty() && animations.get(animations.size() - 1).hasEnded()) {
                shadowOf(layout.getChildAt(i)).clearAnimations();
                onAnimationEnd.invoke(layout.getChildAt(i));
            }
        }
    }

    private static String name(Object component) {
        return component.getClass().getSimpleName();
    }
}
