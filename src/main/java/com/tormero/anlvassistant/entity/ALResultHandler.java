/*
 * Subscriber-side handler in which subclasses supply accept, and onError by default logs the
 * throwable and shows a short toast of it.
 */
package com.tormero.anlvassistant.entity;

import timber.log.Timber;

import com.tormero.anlvassistant.util.ToastUtils;

public abstract class ALResultHandler<T> {
    public abstract void accept(T t);

    public void onError(Throwable throwable) {
        Timber.e(throwable);
        ToastUtils.showShort(throwable.toString());
    }
}
