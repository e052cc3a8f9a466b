/*
 * Receives IMSocketClient's parsed frames by serial, and its error codes with optional messages.
 */
package com.netease.pris.push.protocol;

public interface PacketListener {
    void onResponse(int serial, Object frame);

    void onFailure(int errorCode, Object message);
}
