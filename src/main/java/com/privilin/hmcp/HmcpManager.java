package com.privilin.hmcp;

import android.content.Context;

import com.privilin.hmcp.beans.RecommendInfo;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.request.HmcpRequestManager;
import com.privilin.hmcp.request.RequestCallback;

import java.util.HashMap;
import java.util.List;

/**
 * Entry of the cloud-game player: init() gets the device id and the configuration from the access
 * server and keeps what the video views show (tips, resolutions, the recommended game); a player that
 * refuses to start (no channel id or access key in the meta-data) is reported to the listener's fail.
 */
public class HmcpManager implements RequestCallback {
    private static HmcpManager sInstance;

    private HmcpRequestManager requestManager;
    private HashMap<String, String> configs;
    private List<TipsInfo> tipsInfos;
    private List<ResolutionInfo> resolutionInfos;
    private RecommendInfo recommendInfo;

    public static synchronized HmcpManager getInstance() {
        if (sInstance == null) {
            sInstance = new HmcpManager();
        }
        return sInstance;
    }

    public void init(Context context, OnInitCallBackListener listener) {
        AppConfig.load(context);
        try {
            requestManager = new HmcpRequestManager(context.getApplicationContext(), this, listener);
        } catch (RuntimeException e) {
            // the player refuses to start without the vendor's channel id and access key
            listener.fail(e.getMessage());
            return;
        }
        requestManager.getDeviceId();
    }

    public HashMap<String, String> getTips(int screenOrientation) {
        return configs;
    }

    public List<TipsInfo> getTipsInfos(int screenOrientation) {
        return tipsInfos;
    }

    public List<ResolutionInfo> getResolutionDatas() {
        return resolutionInfos;
    }

    public void setResolutionDatas(int screenOrientation, List<ResolutionInfo> resolutions) {
        if (resolutions != null && !resolutions.isEmpty()) {
            resolutionInfos = resolutions;
        }
    }

    public RecommendInfo getRecommendInfo() {
        return recommendInfo;
    }

    public void setRecommandInfo(RecommendInfo info) {
        recommendInfo = info;
    }

    @Override
    public void onReceiveMetaInfos(int screenOrientation, HashMap<String, String> configs, List<TipsInfo> tipsInfos,
                                   List<ResolutionInfo> resolutionInfos) {
        this.configs = configs;
        this.tipsInfos = tipsInfos;
        setResolutionDatas(screenOrientation, resolutionInfos);
    }

    @Override
    public void onGetCloudServiceSuccess(String cloudId, boolean isStart, String dashboardProtocol) {
    }

    @Override
    public void handleMessage(String msg) {
    }

    @Override
    public void showRetryPrompt(String flag) {
    }

    @Override
    public void onResponse(int code, String message) {
    }
}
