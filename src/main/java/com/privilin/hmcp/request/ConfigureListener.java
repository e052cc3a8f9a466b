/*
 * Handles the configuration reply (action 108, from requestConfigure), which DeviceIdListener
 * starts once a device ID arrives; it is the last step of initialisation. On code 0 the manager
 * applies the meta info and then calls handleInitResult(0, null), which starts library extraction
 * when the callback is an HmcpManager. Every failure calls handleInitResult(-1, message), so the
 * init listener's fail receives the message, together with resetAndShowRetry.
 */
package com.privilin.hmcp.request;

import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.BaseResult;
import com.privilin.hmcp.beans.ConfigureResult;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.listeners.OnVolleyListener;
import com.privilin.hmcp.utils.HmcpLogUtil;
import com.privilin.hmcp.utils.StatsReporter;

class ConfigureListener implements OnVolleyListener {
    final HmcpRequestManager manager;


    ConfigureListener(HmcpRequestManager manager) {
        this.manager = manager;
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        StatsReporter.recordEventWithData("12081", "" + errorCode);
        manager.notifyError(ErrorType.OTHER, errorMessage);
        // 获取 Cloud 信息失败
        manager.handleInitResult(-1, errorMessage);

        manager.resetAndShowRetry();
    }

    @Override
    public void onSuccess(BaseResult baseResult) {
        if (baseResult != null) {
            ConfigureResult metaInfoResult = (ConfigureResult) baseResult;

            HmcpLogUtil.debug("HmcpRequestManager", "getConfigure---respone--->" + metaInfoResult.toString());
            if (metaInfoResult.code == 0) {
                // 1、处理游戏相关配置信息
                manager.handleConfigureMetaInfo(metaInfoResult);
                // 1. 处理资源加载并切换 UI
                manager.handleInitResult(0, null);
            } else {
                StatsReporter.recordEventWithData("12081", "" + metaInfoResult.code);
                manager.notifyError(ErrorType.OTHER, metaInfoResult.msg);
                // 4、处理游戏画面获取不成功的情况（未获取成功或者不允许播放或者开启 websocket 连接失败等）
                manager.resetAndShowRetry();
                manager.handleInitResult(-1, metaInfoResult.msg);
            }
        } else {
            StatsReporter.recordEventWithData("12081", "-1001");
            manager.notifyError(ErrorType.OTHER, "Failed to get config");
            // With no parsed body, the init listener gets a localized no-data string instead of a
            // server message.
            manager.handleInitResult(-1, manager.context.getResources().getString(R.string.privilin_hmcp_network_no_data));
            manager.resetAndShowRetry();
        }
    }
}
