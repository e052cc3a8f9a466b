package com.privilin.hmcp.request;

import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.enums.ScreenOrientation;

/**
 * The requests of one cloud play session, in the order the session makes them: a cloud device
 * (startPlay, getCloudId), its access socket (connect2Access), the game on it (getCloudService),
 * and its release (stopCloudService).
 */
public interface CloudManager {
    void getDeviceId();

    void startPlay(ScreenOrientation orientation, int playingTime, int priority, int appId, String appName,
                   String cToken, String extraId, String payStr, int bitRate);

    void getCloudId();

    void connect2Access(int opType);

    void getCloudService(int type, int opType);

    void switchResolution(String resolution, int bitRate);

    void stopCloudService();

    void clearCloudId();

    void setAllowConnect(boolean allowConnect);

    void setResolution(String resolution);

    void setUserInfo(UserInfo userInfo);

    void setConfigInfo(String configInfo);
}
