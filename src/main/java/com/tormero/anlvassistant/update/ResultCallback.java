package com.tormero.anlvassistant.update;

/**
 * Base for async result handlers: only onSuccess must be overridden, and onError and onFinally do
 * nothing unless overridden.
 */
public abstract class ResultCallback<T> {

    public void onError(Throwable e) {
    }

    public abstract void onSuccess(T result);

    public void onFinally(Throwable e) {
    }
}
