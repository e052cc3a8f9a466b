package com.netease.pris.msgcenter;

/**
 * Told the id of a push message that has just arrived.
 */
public interface MsgIdListener {

    void onMessageId(String msgId);
}
