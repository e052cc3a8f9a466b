/*
 * RxJava subscriber base that ignores completion and turns every error into a ServiceException
 * before passing it to onServiceError.
 */
package com.netease.library.service;

import rx.Subscriber;

public abstract class ErrorSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        ServiceException serviceException;
        if (e instanceof ServiceException) {
            serviceException = (ServiceException) e;
        } else {
            // Other throwables are wrapped, which gives them error code 99999 and keeps the
            // original as the cause.
            serviceException = new ServiceException(e);
        }
        onServiceError(serviceException);
    }

    public abstract void onServiceError(ServiceException e);
}
