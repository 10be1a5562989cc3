package com.tormero.anlvassistant.entity;

import b.a.a_2;

import com.tormero.anlvassistant.util.ToastUtils;

public abstract class ALResultHandler<T> {
    public abstract void accept(T t);

    public void onError(Throwable throwable) {
        a_2.c(throwable);
        ToastUtils.showShort(throwable.toString());
    }
}
