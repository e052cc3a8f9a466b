/*
 * Receives the outcome of a message send, identified by the transaction string that the
 * WXShareHelper share methods return.
 */
package com.netease.pris.wxapi;

public interface WXSendCallback {

    void onSendSuccess(String transaction);
    
    void onSendFailed(String transaction, String reason);
}
