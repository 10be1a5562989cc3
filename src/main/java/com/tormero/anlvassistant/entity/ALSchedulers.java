/*
 * Supplies a transformer that moves Flowable work off the main thread.
 */
package com.tormero.anlvassistant.entity;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

public class ALSchedulers {
    public static <T> FlowableTransformer<T, T> main_io() {
        return new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(Flowable<T> upstream) {
                // Subscription and disposal both run on the io scheduler, while every item and
                // terminal event is delivered on the Android main thread.
                return upstream.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
