/*
 * Handles the reply to the cloud ID request (action 102, posted by HmcpRequestManager.getCloudId)
 * and decides whether the session moves on to the WebSocket connection. On code 0 it copies the
 * cloud ID, the static secretKey, the signature and the message server info into the manager. It
 * then either reports a bit-rate rejection through notifyResponse(102, ...) or calls
 * connect2Access with the manager's pendingOpType. Every failure branch ends in resetAndShowRetry,
 * which zeroes requestCount and asks the callback for a retry prompt. Codes 10216 and 10201 also
 * clear the stored device ID, and code 10212 also sends a built message to the messageListener.
 */
package com.privilin.hmcp.request;

import android.graphics.Color;
import android.text.TextUtils;

import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.AppConfig;
import com.privilin.hmcp.beans.BaseResult;
import com.privilin.hmcp.beans.CloudIdResult;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.beans.MessagePayload;
import com.privilin.hmcp.beans.MessageServerInfo;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.listeners.OnVolleyListener;
import com.privilin.hmcp.utils.DeviceUtils;
import com.privilin.hmcp.utils.HmcpLogUtil;
import com.privilin.hmcp.utils.PrefsStore;
import com.privilin.hmcp.utils.StatsReporter;

class CloudIdListener implements OnVolleyListener {
    final HmcpRequestManager manager;


    CloudIdListener(HmcpRequestManager manager) {
        this.manager = manager;
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // 获取 Cloud ID 失败
        StatsReporter.recordEventWithData("12073", "" + errorCode);
        // A transport failure only reports and resets; any cloudId, signature or messageServerInfo
        // left from an earlier success stays in the manager.
        manager.notifyError(ErrorType.OTHER, errorMessage);
        manager.resetAndShowRetry();
    }

    @Override
    public void onSuccess(BaseResult baseResult) {
        if (baseResult != null) {
            // The cast holds because getCloudId registers this listener with CloudIdResult.class;
            // a listener for any other result type would throw ClassCastException here.
            CloudIdResult cloudIdResult = (CloudIdResult) baseResult;
            HmcpLogUtil.debug("HmcpRequestManager", "getCloudId----respone---->" + cloudIdResult.toString());
            // 1、获取 Cloud ID 成功
            if (cloudIdResult.code == 0) {
                // 2、提取 Cloud ID，一些密钥
                manager.cloudId = String.valueOf(cloudIdResult.cloudId);

                // secretKey is static, so every HmcpRequestManager instance shares it;
                // buildRequest lowercases it and uses it as the AES key for actions 201 and 202.
                HmcpRequestManager.secretKey = String.valueOf(cloudIdResult.secretKey);

                HmcpManager.getInstance().setRecommandInfo(cloudIdResult.recommendInfo);

                MessageServerInfo msgServerInfo = cloudIdResult.messageServerInfo;

                // connect2Access builds its URL from socketUrl, so the flow stops here, even
                // though cloudId and secretKey are already stored. Because messageServerInfo is
                // not assigned on this path, a later getCloudId sends the request again instead of
                // taking its reconnect shortcut.
                if (msgServerInfo == null || TextUtils.isEmpty(msgServerInfo.socketUrl)) {
                    StatsReporter.recordEventWithData("12073", "-1001");
                    manager.notifyError(ErrorType.OTHER, "Internal Error: Message server info is wrong");
                    manager.resetAndShowRetry();
                    return;
                }

                HmcpLogUtil.info("HmcpRequestManager", "Cloud ID is " + manager.cloudId);
                StatsReporter.recordEvent("12072");
                StatsReporter.cloudId = manager.cloudId;

                HmcpManager.getInstance().setResolutionDatas(Color.GREEN, cloudIdResult.resolutionInfo);

                //最小码率判断
                AppConfig.minimumBitRate = cloudIdResult.minimumBitRate;
                // A bitRate of 0 skips the check. CloudServiceListener resets bitRate to 0 after a
                // successful service request. A rejection reports code 102 with the minimum bit
                // rate in place of a message and does not connect.
                if (manager.bitRate != 0 && !DeviceUtils.isPlayAllowed(manager.bitRate)) {
                    manager.notifyResponse(102, AppConfig.minimumBitRate);
                    StatsReporter.recordEvent("12046");
                } else {
                    // 3、执行 websocket 连接
                    manager.requestCount = 0;
                    manager.messageServerInfo = msgServerInfo;
                    manager.signature = cloudIdResult.signature;
                    // connect2Access returns at once while allowConnect is false, so the flag must
                    // be set before the call.
                    manager.allowConnect = true;
                    manager.connect2Access(manager.pendingOpType);
                }
            } else if (cloudIdResult.code == 10216 ||
                    cloudIdResult.code == 10201) {
                //重置deviceid功能
                manager.deviceId = "";
                // The blanked ID is also written to preferences under the key that getCloudId and
                // initClientInfo read back, so a reload gives the empty string and not the old ID.
                StatsReporter.recordEventWithData("12073", "" + cloudIdResult.code);
                PrefsStore.getInstance(manager.context).putString("key_preference_did", manager.deviceId);
                // Both branches reset and show the retry prompt; only at requestCount 3 or more is
                // an error also reported. getDeviceId and onDisconnect raise that counter.
                if (manager.requestCount >= 3) {
                    manager.notifyError(ErrorType.OTHER, "Failed to get cloud ID");
                    manager.resetAndShowRetry();
                } else {
                    // 处理游戏画面获取不成功的情况（未获取成功或者不允许播放或者开启 websocket 连接失败等）
                    manager.resetAndShowRetry();
                    return;
                }
            } else if (cloudIdResult.code == 10212) {
                StatsReporter.recordEventWithData("12073", "" + cloudIdResult.code);
                // 4、处理游戏画面获取不成功的情况（未获取成功或者不允许播放或者开启 websocket 连接失败等）
                manager.resetAndShowRetry();
                // getCloudId posts this request only when userInfo was non-null, so userId can be
                // read here. messageListener is inherited from BaseRequestManager.
                if (manager.messageListener != null) {
                    Message message = new Message();
                    message.type = 4;
                    MessagePayload payload = new MessagePayload();
                    payload.code = 101;
                    payload.uid = manager.userInfo.userId;
                    payload.description = "User token invalid...";

                    // The payload travels as its toString form inside a type-4 message carrying
                    // code 101.
                    message.payload = payload.toString();
                    manager.messageListener.onMessage(message);
                }
                return;

            } else {
                StatsReporter.recordEventWithData("12073", "" + cloudIdResult.code);
                manager.notifyError(ErrorType.OTHER, cloudIdResult.msg);
                // 4、处理游戏画面获取不成功的情况（未获取成功或者不允许播放或者开启 websocket 连接失败等）
                manager.resetAndShowRetry();
            }
        } else {
            // A null result means no body could be parsed; it is reported with data "-1001" and
            // treated like any other failure.
            StatsReporter.recordEventWithData("12073", "-1001");
            manager.notifyError(ErrorType.OTHER, "Failed to get cloud ID");
            manager.resetAndShowRetry();
        }
    }
}
