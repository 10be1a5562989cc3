/*
 * Runs network calls that return ALResult envelopes and turns them into payloads or user-facing
 * errors. resultTransformer unwraps a successful envelope through emitResult, or fails the stream
 * with an ALException whose code comes from the token. The execute methods check connectivity,
 * handle the activity's progress dialog, subscribe, map error codes to messages or callbacks, and
 * store the Disposable on the activity. login takes its own path: it reads the envelope directly
 * and persists the signed-in user. Any User payload that passes through emitResult refreshes the
 * current user in memory and in Realm, keeping the previous user's session and password.
 */
package com.tormero.anlvassistant.util;

import android.app.Activity;
import android.text.TextUtils;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.activity.LoginActivity_;
import com.tormero.anlvassistant.activity.base.BaseActivity;
import com.tormero.anlvassistant.c.AlApi;
import com.tormero.anlvassistant.update.ResultCallback;
import com.tormero.anlvassistant.entity.ALResult;
import com.tormero.anlvassistant.entity.ALSchedulers;
import com.tormero.anlvassistant.entity.User;
import com.tormero.anlvassistant.entity.ALException;
import com.tormero.anlvassistant.service.ApiClient;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.FlowableTransformer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.realm.Realm;

import org.reactivestreams.Publisher;

import java.net.SocketTimeoutException;

public class RequestHelper {

    /**
     * Applied after the scheduler transformer, this turns each ALResult into either its payload or
     * an error. flatMap lets one envelope become an error Flowable instead of a value.
     */
    public static <T> FlowableTransformer<ALResult<T>,T> resultTransformer() {
        return new FlowableTransformer<ALResult<T>, T>() {
            @Override
            public Publisher<T> apply(Flowable<ALResult<T>> observable) {
                return observable.flatMap(new Function<ALResult<T>, Publisher<T>>() {
                    @Override
                    public Publisher<T> apply(ALResult<T> result) throws Exception {
                        // A successful envelope with a null payload still ends in an error, but
                        // emitResult raises it rather than this method.
                        if (result.isSucc()) {
                            return emitResult(result.getResult());
                        }

                        // On failure the token carries the error code as text. A non-numeric or
                        // null token leaves code 0, which no switch below lists, so it takes the
                        // default branch.
                        timber.log.Timber.e(result.getToken() + "," + result.getMessage());
                        int code = 0;
                        try
                        {
                            code = Integer.parseInt(result.getToken());
                        } catch (Exception e) {}


                        return Flowable.error(new ALException(code, result.getMessage()));
                    }
                });
            }
        };
    }

    /**
     * Unlike executeRequestWithErrorHandling, this variant never shows the dialog, sets no version
     * time, and calls nothing on the callback when offline.
     */
    public static <T> void executeRequest(BaseActivity activity, Flowable<ALResult<T>> observable, ResultCallback<T> callback) {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> e) throws Exception {
                // NetworkHelper reads connectivity when constructed, so a new one here reflects
                // the state at the moment of the call.
                if (!new NetworkHelper(activity).isConnected()) {
                    if (activity != null)
                        activity.showMessage("网络异常，请检查网络连接");
                    return;
                }

                Disposable disposable = observable
                        .compose(ALSchedulers.main_io())
                        .compose(resultTransformer())
                        .subscribe(new Consumer<T>() {
                            @Override
                            public void accept(T res) throws Exception {
                                // Dismisses the dialog only if one exists. This method never shows
                                // it, so any open dialog was shown by the caller.
                                if (activity != null && activity.dialog != null)
                                    activity.dialog.dismiss();
                                callback.onSuccess(res);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                if (activity != null && activity.dialog != null)
                                    activity.dialog.dismiss();
                                if (throwable instanceof ALException) {
                                    int code = ((ALException)throwable).getErrorCode();
                                    // Listed codes first show the server's message, then break to
                                    // the shared log-and-onError tail. Every other ALException
                                    // code skips the message and calls onError directly, so
                                    // onError fires once either way.
                                    switch (code) {
                                        case 100:
                                        case 281:
                                        case 200:
                                        case 201:
                                        case 202:
                                        case 203:
                                        case 204:
                                        case 205:
                                        case 206:
                                        case 207:
                                        case 208:
                                        case 209:
                                        case 210:
                                        case 211:
                                            if (activity != null)
                                                activity.showMessage(throwable.getMessage());
                                            break;
                                        default:
                                            timber.log.Timber.e(throwable);
                                            callback.onError(throwable);
                                            return;
                                    }

                                } else if (throwable instanceof NullPointerException) {
                                } else if (throwable instanceof SocketTimeoutException) {
                                } else {

                                }

                                // A NullPointerException from a null payload, timeouts and all
                                // other errors reach here; they are logged and passed to onError
                                // unchanged.
                                timber.log.Timber.e(throwable);
                                callback.onError(throwable);
                            }
                        });
                // The handle is saved after subscribe returns, replacing any earlier one held by
                // the activity.
                if (activity != null)
                    activity.disposable = disposable;
            }
        })
        .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe();
    }

    /**
     * showError controls whether failures produce a message, except timeouts, which are always
     * shown. showDialog controls only whether the dialog is shown; when a dialog exists, it is
     * dismissed on every outcome. versionTime is pushed into ApiClient just before subscribing.
     */
    public static <T> void executeRequestWithErrorHandling(BaseActivity activity, Flowable<ALResult<T>> observable, String versionTime, boolean showError, boolean showDialog, ResultCallback<T> callback) {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> e) throws Exception {
                // The check uses the application context, so it works without an activity. When
                // offline, the callback's onError is called, unlike in executeRequest.
                if (!new NetworkHelper(AlApplication.getInstance()).isConnected()) {
                    if (activity != null)
                        activity.showMessage("网络异常，请检查网络连接");

                    // onError receives a plain Exception carrying the same message shown to the
                    // user. No dialog has been shown at this point.
                    callback.onError(new Exception("网络异常，请检查网络连接"));
                    return;
                }

                if (activity != null && activity.dialog != null && showDialog)
                    activity.dialog.show();
                ApiClient.setVersionTime(versionTime);
                Disposable disposable = observable
                        .compose(ALSchedulers.main_io())
                        .compose(resultTransformer())
                        .subscribe(new Consumer<T>() {
                            @Override
                            public void accept(T res) throws Exception {
                                if (activity != null && activity.dialog != null)
                                    activity.dialog.dismiss();
                                callback.onSuccess(res);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                if (activity != null && activity.dialog != null)
                                    activity.dialog.dismiss();

                                if (throwable instanceof ALException) {
                                    int code = ((ALException)throwable).getErrorCode();
                                    switch (code) {
                                        // Codes 210 and 211 reset noCertificateCheck to 0 on the
                                        // current user, save it, and then fall through into the
                                        // message branch below.
                                        case 210:
                                        case 211:
                                            // Requires a logged-in user. The async save replaces
                                            // the single stored user row, and its callbacks do
                                            // nothing.
                                            User user = AlApplication.getCurrentUser();
                                            user.setNoCertificateCheck(0);
                                            AlApplication.setCurrentUser(user);
                                            RealmHelper.saveUserAsync(user, new Realm.Transaction.OnSuccess() {
                                                @Override
                                                public void onSuccess() {

                                                }
                                            }, new Realm.Transaction.OnError() {
                                                @Override
                                                public void onError(Throwable error) {

                                                }
                                            });
                                            // 继续提示错误信息
                                        case 100:
                                        case 281:
                                        case 200:
                                        case 201:
                                        case 202:
                                        case 203:
                                        case 204:
                                        case 205:
                                        case 206:
                                        case 207:
                                        case 208:
                                        case 209:
                                            // These codes show the server message only when
                                            // showError is set, then break to the log-and-onError
                                            // tail.
                                            if (showError) {
                                                if (activity != null)
                                                    activity.showMessage(throwable.getMessage());
                                                else
                                                    ToastUtils.showShort(throwable.getMessage());
                                            }
                                            break;
                                        // Code 400 signs the user out. With an activity, it logs
                                        // out and opens the login screen for a result. The
                                        // callback receives onFinally instead of onError, and the
                                        // method returns without logging.
                                        case 400:
                                            if (activity != null) {
                                                if (showError)
                                                    activity.showMessage(throwable.getMessage());
                                                AlApplication.logout(false);
                                                LoginActivity_.intentBuilder(activity).startForResult(0);
                                            } else if (showError)
                                                 ToastUtils.showShort(throwable.getMessage());
                                            callback.onFinally(throwable);
                                            return;
                                        // Unlisted codes, including 0 from an unparsable token,
                                        // show the message wrapped in a retry prompt and then fall
                                        // to the shared tail.
                                        default:
                                            if (showError) {
                                                if (activity != null)
                                                    activity.showMessage("请求失败[" + throwable.getMessage() + "]，请重试");
                                                else
                                                    ToastUtils.showShort("请求失败[" + throwable.getMessage() + "]，请重试");
                                            }

                                    }

                                } else if (throwable instanceof NullPointerException) {
                                    // A null payload arrives as the NullPointerException from
                                    // emitResult and is treated as success with a null result, so
                                    // callers must accept null in onSuccess.
                                    callback.onSuccess(null);
                                    return;
                                } else if (throwable instanceof SocketTimeoutException) {
                                    // Timeouts always show the timeout message, regardless of
                                    // showError, then go to onError without logging.
                                    if (activity != null)
                                        activity.showMessage("请求超时");
                                    else
                                        ToastUtils.showShort("请求超时");
                                    callback.onError(throwable);
                                    return;
                                } else if (showError){
                                    // Any other throwable shows a generic retry message when
                                    // showError is set.
                                    if (activity != null)
                                        activity.showMessage("请求失败，请重试");
                                    else
                                        ToastUtils.showShort("请求失败，请重试");
                                }

                                // Every branch that does not return above ends here: the error is
                                // logged, then reported once through onError.
                                timber.log.Timber.e(throwable);
                                callback.onError(throwable);
                            }
                        });
                // Saved after subscribe returns, so the activity holds the handle for the request
                // now in flight.
                if (activity != null)
                    activity.disposable = disposable;
            }
        })
        .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe();
    }

    /**
     * Uses code login when code is non-empty; otherwise it uses password login, with pwd passed
     * through PasswordEncoder. It reads the ALResult itself instead of using resultTransformer, so
     * the envelope token can become the session id.
     */
    public static void login(BaseActivity activity, String phone, String code, String pwd, int versionCode, String versionTime) {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> e) throws Exception {
                if (!new NetworkHelper(activity).isConnected()) {
                    if (activity != null)
                        activity.showMessage("网络异常，请检查网络连接");
                    return;
                }

                // The dialog is shown before the call and dismissed in both the result consumer
                // and the error consumer.
                if (activity != null && activity.dialog != null)
                    activity.dialog.show();
                Disposable disposable = (!TextUtils.isEmpty(code) ? ApiClient.getService(AlApi.class).loginByCode(phone, code, versionCode, versionTime)
                                                                                : ApiClient.getService(AlApi.class).loginByPassword(phone, PasswordEncoder.encrypt(pwd), versionCode, versionTime))
                        .compose(ALSchedulers.main_io())
                        .subscribe(new Consumer<ALResult<User>>() {
                            @Override
                            public void accept(ALResult<User> res) throws Exception {
                                if (activity != null && activity.dialog != null)
                                    activity.dialog.dismiss();
                                if (res.isSucc()) {
                                    if (activity != null)
                                        activity.showMessage("登录成功");

                                    User user = res.getResult();
                                    // The envelope token becomes the session id on the user and in
                                    // ApiClient before the user is made current.
                                    user.setSessionId(res.getToken());

                                    ApiClient.setSessionId(res.getToken());
                                    AlApplication.setCurrentUser(user);
                                    // Every stored draft is removed on each successful login,
                                    // before the new user is saved.
                                    RealmHelper.clearDrafts();

                                    // The plain pwd is attached only for password logins, after
                                    // setCurrentUser but before the save, so the stored row keeps
                                    // it.
                                    if (!TextUtils.isEmpty(pwd))
                                        user.setPwd(pwd);
                                    RealmHelper.saveUserAsync(user, new Realm.Transaction.OnSuccess() {
                                        @Override
                                        public void onSuccess() {
                                            timber.log.Timber.i("save user success");
                                        }
                                    }, new Realm.Transaction.OnError() {
                                        @Override
                                        public void onError(Throwable error) {
                                            timber.log.Timber.v(error);
                                        }
                                    });

                                    if (activity != null) {
                                        activity.reportLocation();
                                        activity.setResult(Activity.RESULT_OK);
                                        activity.finish();
                                    }
                                } else {
                                    if (activity != null)
                                        activity.showMessage(res.getMessage());
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Transport errors show one generic message. The error goes only
                                // to printStackTrace, not to Timber, and no callback exists to
                                // receive it.
                                if (activity != null)
                                    activity.showMessage("请求失败，请重试");
                                if (activity != null && activity.dialog != null)
                                    activity.dialog.dismiss();
                                throwable.printStackTrace();
                            }
                        });
                if (activity != null)
                    activity.disposable = disposable;
            }
        })
        .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe();
    }


    /**
     * Turns a payload into a one-item Flowable. A null payload becomes a NullPointerException
     * error, which executeRequestWithErrorHandling maps to onSuccess(null). The items are buffered
     * under backpressure.
     */
    private  static  <T> Flowable<T> emitResult(final T res) {
        return Flowable.create(new FlowableOnSubscribe<T>() {
            @Override
            public void subscribe(FlowableEmitter<T> e) throws Exception {
                try {
                    if (res != null)
                        e.onNext(res);
                    else
                        e.onError(new NullPointerException(""));

                    // A User payload that differs from the current user replaces it. When the app
                    // is ready, the session id and password are first copied from the old user so
                    // the refreshed user keeps the login session. The new user is then saved as
                    // the single stored row.
                    if (res != null && res instanceof User) {
                        User user = (User) res;
                        if (!user.equals(AlApplication.getCurrentUser())) {
                            if (AppState.isApplicationReady()) {
                                user.setSessionId(AlApplication.getCurrentUser().getSessionId());
                                user.setPwd(AlApplication.getCurrentUser().getPwd());
                            }
                            AlApplication.setCurrentUser(user);
                            RealmHelper.saveUserAsync(user, new Realm.Transaction.OnSuccess() {
                                @Override
                                public void onSuccess() {

                                }
                            }, new Realm.Transaction.OnError() {
                                @Override
                                public void onError(Throwable error) {

                                }
                            });
                        }
                    }
                    e.onComplete();
                } catch (Exception exception) {
                    // Any exception thrown during emission, including from setCurrentUser or the
                    // save call, ends the stream with that error.
                    e.onError(exception);
                }
            }
        }, BackpressureStrategy.BUFFER);
    }
}
