/*
 * Runtime exception carrying a numeric error code and, optionally, a message; a wrapped throwable
 * is kept as the cause.
 */
package com.netease.library.service;

import android.text.TextUtils;

public class ServiceException extends RuntimeException {

    private final int errorCode;
    private String message;

    public ServiceException(int errorCode) {
        this.errorCode = errorCode;
    }

    public ServiceException(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public ServiceException(Throwable e) {
        super(e);
        // Always uses code 99999 and leaves the message null.
        this.errorCode = 99999;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        // Codes 1000, 2000 and -7001 report their built-in text and ignore any stored message.
        // Other codes return the message given to the constructor, or null if none was given.
        if (TextUtils.isEmpty(getErrorMessage(errorCode))) {
            return message;
        }
        return getErrorMessage(errorCode);
    }

    private String getErrorMessage(int errorCode) {
        // Codes missing from the switch keep the empty string, which getMessage treats as having
        // no built-in text.
        String msg = "";
        switch (errorCode) {
            case 1000:
                msg = "网络出错";
                break;
            case 2000:
                msg = "服务出错";
                break;
            case -7001:
                msg = "已经签到过";
                break;
        }
        return msg;
    }
}
