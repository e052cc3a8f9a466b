/*
 * Handles the device ID reply (action 104, from getDeviceId), the first step of initialisation. On
 * code 0 it stores the ID in the manager and initialises StatsReporter with the returned URL, app
 * key, server timestamp and device ID. It then records an event dated at startTime, saves the ID
 * under "key_preference_did" and moves on to requestConfigure. Failures call handleInitResult(-1,
 * ...) and resetAndShowRetry.
 */
package com.privilin.hmcp.request;

import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.BaseResult;
import com.privilin.hmcp.beans.DeviceIdResult;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.listeners.OnVolleyListener;
import com.privilin.hmcp.utils.HmcpLogUtil;
import com.privilin.hmcp.utils.PrefsStore;
import com.privilin.hmcp.utils.StatsReporter;

class DeviceIdListener implements OnVolleyListener {
    /**
     * Taken with System.currentTimeMillis() in getDeviceId before the request is posted, so the
     * event recorded with it is dated at the start of the request, not at the reply.
     */
    final long startTime;
    final HmcpRequestManager manager;

    DeviceIdListener(HmcpRequestManager manager, long startTime) {
        this.startTime = startTime;
        this.manager = manager;
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        manager.notifyError(ErrorType.OTHER, errorMessage);
        manager.handleInitResult(-1, errorMessage);
        manager.resetAndShowRetry();
    }

    @Override
    public void onSuccess(BaseResult baseResult) {
        if (baseResult != null) {
            DeviceIdResult deviceIdResult = (DeviceIdResult) baseResult;
            HmcpLogUtil.debug("HmcpRequestManager", " --- getDeviceId--respone-->" + com.alibaba.fastjson.JSON.toJSONString(deviceIdResult));
            if (deviceIdResult.code == 0) {
                // 1、提取 Device ID
                manager.deviceId = String.valueOf(deviceIdResult.deviceId);
                // 2、启动统计服务、准备上传日志
                StatsReporter.init(manager.context, deviceIdResult.countlyUrl, deviceIdResult.countlyAppKey);
                StatsReporter.serverTimestamp = deviceIdResult.serverTimestamp;
                StatsReporter.deviceId = manager.deviceId;
                StatsReporter.recordEventAt("12063", null, startTime);
                StatsReporter.recordEvent("12078");
                // 3、持久化 Device ID
                PrefsStore.getInstance(manager.context).putString("key_preference_did", manager.deviceId);
                // 4、获取配置信息
                manager.requestConfigure();
            } else {
                manager.notifyError(ErrorType.OTHER, deviceIdResult.msg);
                manager.handleInitResult(-1, deviceIdResult.msg);
                manager.resetAndShowRetry();
            }
        } else {
            // notifyError gets an empty message here, while the init listener gets the localized
            // no-data string.
            manager.notifyError(ErrorType.OTHER, "");
            manager.handleInitResult(-1, manager.context.getResources().getString(R.string.privilin_hmcp_network_no_data));
            manager.resetAndShowRetry();
        }
    }
}
