/*
 * Callbacks through which HmcpRequestManager and its listeners report to the app. onResponse
 * receives codes such as -1 on a disconnect, 102 for a too-low bit rate and 201 for a failed
 * resolution switch.
 */
package com.privilin.hmcp.request;

import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.TipsInfo;

import java.util.HashMap;
import java.util.List;

/**
 * 请求响应回调类
 *
 */
public interface RequestCallback {

    void onReceiveMetaInfos(int screenOrientation, HashMap<String, String> configs,
                            List<TipsInfo> tipsInfos, List<ResolutionInfo> resolutionInfos);

    void onGetCloudServiceSuccess(String cloudId, boolean isStart, String dashboardProtocol);

    void handleMessage(String msg);

    /*显示重试提示*/
    void showRetryPrompt(String flag);

    void onResponse(int code, String message);
}
