package com.netease.pris.msgcenter;

/**
 * Told when the message centre's counts change.
 */
public interface CountListener {

    void onCountsChanged(MessageCenterData data);
}
