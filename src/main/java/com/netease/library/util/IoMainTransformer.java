package com.netease.library.util;

import rx.d_2;
import rx.g_2;
import rx.schedulers.Schedulers;

public class IoMainTransformer {

    @SuppressWarnings("unchecked")
    public static <T> g_2<T, T> create() {
        return new g_2() {
            @Override
            public Object call(Object observable) {
                return applySchedulers((d_2) observable);
            }

            public d_2 applySchedulers(d_2 observable) {
                return observable.b(Schedulers.io()).a(rx.a.b.a_2.a());
            }
        };
    }
}
