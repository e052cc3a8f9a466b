/*
 * Handles the reply to the cloud service request (action 201) that getCloudService posts, and
 * remembers that call's opType. On code 0 it passes cloudId, whether opType was 0, and resultId to
 * RequestCallback.onGetCloudServiceSuccess. It also resets the manager's bitRate to 0, which turns
 * off the bit-rate check on a later cloud ID reply. Each failure branch reports the error, resets
 * with a retry prompt and disconnects the WebSocket client. For opType 2, the value
 * switchResolution passes, a failure also sends notifyResponse(201, null).
 */
package com.privilin.hmcp.request;

import com.privilin.hmcp.beans.BaseResult;
import com.privilin.hmcp.beans.GetCloudServiceResult;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.listeners.OnVolleyListener;
import com.privilin.hmcp.utils.HmcpLogUtil;
import com.privilin.hmcp.utils.StatsReporter;

class CloudServiceListener implements OnVolleyListener {


    final HmcpRequestManager manager;

    /**
     * Taken from getCloudService: ConnectListener passes the opType that connect2Access received,
     * and switchResolution passes 2.
     */
    final int opType;


    CloudServiceListener(HmcpRequestManager manager, int opType) {
        this.manager = manager;
        this.opType = opType;

    }


    @Override
    public void onError(int errorCode, String msg) {
        // 获取 Cloud 服务失败
        StatsReporter.recordEventWithData("12075", "" + errorCode);
        HmcpLogUtil.debug("HmcpRequestManager", "getCloudService-->onError");

        NetworkNotifier.notifyRequestServiceFailed(manager.context, manager.messageListener);
        manager.notifyError(ErrorType.OTHER, msg);
        manager.resetAndShowRetry();
        // The socket is closed on every failure branch, so continuing needs a new connect2Access,
        // which runs only while allowConnect is true.
        manager.websocketClient.disconnect();
        if (opType == 2) {
            manager.notifyResponse(201, null);
        }
    }

    @Override
    public void onSuccess(BaseResult baseResult) {
        if (baseResult != null) {
            GetCloudServiceResult getCloudServiceResult = (GetCloudServiceResult) baseResult;

            HmcpLogUtil.debug("HmcpRequestManager", "getCloudService--respone-->status = " + getCloudServiceResult.status + ":" + getCloudServiceResult.resultId);
            if (getCloudServiceResult.code == 0) {
                // 获取 Cloud 服务成功
                if (manager.callback != null) {
                    HmcpLogUtil.info("HmcpRequestManager", "mSaasListener===opType ==>>" + opType);
                    // isStart is true only for opType 0. The bitRate reset and the success event
                    // happen only when a callback is present.
                    manager.callback.onGetCloudServiceSuccess(manager.cloudId, opType == 0, getCloudServiceResult.resultId);
                    manager.bitRate = 0;
                    StatsReporter.recordEvent("12074");
                }
            } else {
                // 获取 Cloud 服务失败
                StatsReporter.recordEventWithData("12075", "" + getCloudServiceResult.code);
                manager.notifyError(ErrorType.OTHER, getCloudServiceResult.msg);
                manager.resetAndShowRetry();
                HmcpLogUtil.info("HmcpRequestManager", "getCloudService-->error");
                manager.websocketClient.disconnect();
                if (opType == 2) {
                    manager.notifyResponse(201, null);
                }
            }
        } else {
            StatsReporter.recordEventWithData("12075", "-1001");
            HmcpLogUtil.debug("HmcpRequestManager", "getCloudService--result--> null");
            manager.notifyError(ErrorType.OTHER, "Failed to get cloud service");
            // In the null-result branch, the 201 response is sent before the reset and disconnect,
            // unlike the other two failure branches.
            if (opType == 2) {
                manager.notifyResponse(201, null);
            }
            manager.resetAndShowRetry();
            manager.websocketClient.disconnect();
        }
    }
}
