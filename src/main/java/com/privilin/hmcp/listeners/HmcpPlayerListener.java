package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.enums.NetWorkState;

/**
 * What the hosting app hears of a cloud play session.
 */
public interface HmcpPlayerListener {
    /** The stream plays. */
    void onSuccess();

    /** A message of the cloud service for the app. */
    void onMessage(Message message);

    /** A step of the session, as JSON: {"sceneId": "...", ...}. */
    void onSceneChanged(String sceneMessage);

    void onNetworkChanged(NetWorkState state);
}
