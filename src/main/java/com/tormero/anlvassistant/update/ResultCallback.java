package com.tormero.anlvassistant.update;

/**
 * Base for async result handlers: only onSuccess must be overridden. onError does nothing unless
 * overridden; onFinally, called when the server says the login has ended (code 400), passes the
 * error to onError unless overridden.
 */
public abstract class ResultCallback<T> {

    public void onError(Throwable e) {
    }

    public abstract void onSuccess(T result);

    public void onFinally(Throwable e) {
        onError(e);
    }
}
