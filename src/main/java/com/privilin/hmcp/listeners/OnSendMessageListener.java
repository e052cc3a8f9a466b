package com.privilin.hmcp.listeners;

/**
 * Whether the cloud service acknowledged a message the app sent.
 */
public interface OnSendMessageListener {
    void result(boolean success, String messageId);
}
