package com.privilin.hmcp.listeners;

/**
 * Outcome of HmcpManager.init: device id, configuration and native libraries ready, or why not.
 */
public interface OnInitCallBackListener {
    void success();

    void fail(String errorMessage);
}
