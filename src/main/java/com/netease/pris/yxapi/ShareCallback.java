/*
 * Reports a share's outcome by action string, with error text on failure.
 */
package com.netease.pris.yxapi;

public interface ShareCallback {

    void onSuccess(String action);

    void onError(String action, String error);
}
