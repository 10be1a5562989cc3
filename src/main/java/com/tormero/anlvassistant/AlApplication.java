package com.tormero.anlvassistant;

import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;

import com.tormero.anlvassistant.activity.ErrorActivity;
import com.tormero.anlvassistant.c.AlApi;
import com.tormero.anlvassistant.entity.ALResult;
import com.tormero.anlvassistant.entity.User;
import com.tormero.anlvassistant.service.ApiClient;
import com.tormero.anlvassistant.tool.LogcatSlf4jTree;
import com.tormero.anlvassistant.util.AppContextHolder;
import com.tormero.anlvassistant.util.RealmHelper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import timber.log.Timber;

/**
 * The application: holds what every screen shares (the API service, the logged-in user, the label
 * map) and sets up the process in onCreate.
 *
 * The logged-in user is kept here in memory and, with its session id, in Realm (RealmHelper
 * .saveUserAsync, as the login code does). initConfig restores a saved user that still has a
 * session, so a new process stays logged in; logout keeps the saved user's phone and password for
 * the login screen but drops its session.
 */
public class AlApplication extends Application {

    /** Asset holding the label map (UTF-8 properties). */
    private static final String LABEL_MAP_ASSET = "label_map.properties";
    /** Extra of ErrorActivity's intent: the stack trace of the uncaught exception. */
    private static final String EXTRA_STACK_TRACE = "extra_strace_message";

    private static AlApplication instance;

    /**
     * The API service every screen sends through; BaseActivity creates it, and a server change
     * replaces it.
     */
    public static AlApi component;

    /** The logged-in user; null when nobody is logged in. */
    private static volatile User currentUser;

    /** Label map of getMapProperty; null until initConfig has loaded it in this process. */
    private static volatile Map<String, String> labelMap;

    public static AlApplication getInstance() {
        return instance;
    }

    public static User getCurrentUser() {
        return currentUser;
    }

    /**
     * Sets the logged-in user (null: nobody). The caller saves it to Realm where it should last.
     */
    public static void setCurrentUser(User user) {
        currentUser = user;
    }

    /**
     * Logs the current user out: nobody is logged in any more and the saved user loses its session
     * (phone and password stay for the login screen). With callServer the server is told first
     * (user/logout, sent with the session it ends); without it, as when the server has already
     * dropped the session, it is only forgotten here.
     */
    public static void logout(boolean callServer) {
        User user = currentUser;
        currentUser = null;
        final String sessionId = ApiClient.sessionId;

        if (user != null) {
            user.setSessionId(null);
            RealmHelper.saveUserAsync(user, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    Timber.i("saved user logged out");
                }
            }, new Realm.Transaction.OnError() {
                @Override
                public void onError(Throwable error) {
                    Timber.e(error);
                }
            });
        }

        if (callServer && component != null && !TextUtils.isEmpty(sessionId)) {
            // The session is dropped locally only once the request is done, so the request still
            // carries it.
            component.logout()
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<ALResult<String>>() {
                        @Override
                        public void accept(ALResult<String> result) throws Exception {
                            Timber.i("logout: %s", result.getMessage());
                            forgetSession(sessionId);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Timber.e(throwable);
                            forgetSession(sessionId);
                        }
                    });
        } else {
            forgetSession(sessionId);
        }
    }

    /**
     * Clears the API client's session, unless a new login has replaced the one that was logged
     * out meanwhile.
     */
    private static synchronized void forgetSession(String sessionId) {
        if (TextUtils.isEmpty(sessionId) || sessionId.equals(ApiClient.sessionId)) {
            ApiClient.setSessionId("");
        }
    }

    /**
     * True until initConfig has succeeded in this process: the label map is missing.
     */
    public static boolean isConfigMissing() {
        return labelMap == null;
    }

    /**
     * True until initConfig has succeeded in this process: a screen opened without passing the
     * splash screen (e.g. restored into a new process) must restart the app.
     */
    public static boolean needRestart() {
        return labelMap == null;
    }

    /**
     * Loads the label map from the asset label_map.properties and restores a saved user that still
     * has a session. Run by the splash screen off the main thread. False when the map cannot be
     * read or is empty, or the saved user cannot be read; the app is then not usable.
     */
    public boolean initConfig() {
        Map<String, String> map = new HashMap<>();
        try (Reader reader = new InputStreamReader(getAssets().open(LABEL_MAP_ASSET), StandardCharsets.UTF_8)) {
            Properties properties = new Properties();
            properties.load(reader);
            for (String name : properties.stringPropertyNames()) {
                map.put(name, properties.getProperty(name).trim());
            }
        } catch (IOException e) {
            Timber.e(e, "cannot read %s", LABEL_MAP_ASSET);
            return false;
        }
        if (map.isEmpty()) {
            Timber.e("%s is empty", LABEL_MAP_ASSET);
            return false;
        }

        try {
            restoreUser();
        } catch (RuntimeException e) {
            Timber.e(e, "cannot read the saved user");
            return false;
        }

        labelMap = Collections.unmodifiableMap(map);
        return true;
    }

    private static void restoreUser() {
        if (currentUser != null) {
            return;
        }
        User saved = RealmHelper.getCurrentUser();
        if (saved != null && !TextUtils.isEmpty(saved.getSessionId())) {
            // the session goes into the API client's interceptor, which exists once a service does
            if (component == null) {
                component = ApiClient.getService(AlApi.class);
            }
            ApiClient.setSessionId(saved.getSessionId());
            currentUser = saved;
        }
    }

    /**
     * The field name for a label (a form row's label, or a field label of the OCR result), or the
     * certificate type code for a certificate type id, as the label map gives it; null for a key
     * the map does not hold and before initConfig.
     */
    public static String getMapProperty(String key) {
        Map<String, String> map = labelMap;
        if (map == null || key == null) {
            return null;
        }
        return map.get(key.trim());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContextHolder.init(this);
        RealmHelper.initRealm(this);

        boolean planted = false;
        for (Timber.Tree tree : Timber.forest()) {
            planted |= tree instanceof LogcatSlf4jTree;
        }
        if (!planted) {
            Timber.plant(new LogcatSlf4jTree());
        }

        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof CrashHandler) {
            previous = ((CrashHandler) previous).previous;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, previous));
    }

    /**
     * Shows an uncaught exception on ErrorActivity, in a new task, with its stack trace, then ends
     * the process. A crash of ErrorActivity itself, or one that cannot be shown there, goes to the
     * handler that was there before (the platform's, which ends the process).
     */
    private static final class CrashHandler implements Thread.UncaughtExceptionHandler {
        private final Application application;
        private final Thread.UncaughtExceptionHandler previous;

        CrashHandler(Application application, Thread.UncaughtExceptionHandler previous) {
            this.application = application;
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            StringWriter trace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(trace));
            String stackTrace = trace.toString();

            boolean reported = false;
            if (!stackTrace.contains(ErrorActivity.class.getName())) {
                try {
                    Timber.e(throwable, "uncaught exception in thread %s", thread.getName());
                    Intent intent = new Intent(application, ErrorActivity.class);
                    intent.putExtra(EXTRA_STACK_TRACE, stackTrace);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    application.startActivity(intent);
                    reported = true;
                } catch (Throwable t) {
                    Timber.e(t, "cannot start ErrorActivity");
                }
            }

            if (!reported && previous != null) {
                previous.uncaughtException(thread, throwable);
                return;
            }
            Process.killProcess(Process.myPid());
        }
    }
}
