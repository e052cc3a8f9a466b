/*
 * Supplies an RxJava transformer, applied with compose, that subscribes on the IO scheduler and
 * delivers results on the Android main thread.
 */
package com.netease.library.util;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class IoMainTransformer {

    @SuppressWarnings("unchecked")
    public static <T> Observable.Transformer<T, T> create() {
        // A raw Transformer is built and cast unchecked, so one method serves any element type and
        // each call returns a new instance.
        return new Observable.Transformer() {
            @Override
            public Object call(Object observable) {
                return applySchedulers((Observable) observable);
            }

            public Observable applySchedulers(Observable observable) {
                return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
