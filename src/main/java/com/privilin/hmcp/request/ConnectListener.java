/*
 * Receives the WebSocket events for a connection opened by connect2Access, with that call's opType
 * kept in code. The first onConnect after a disconnected state sets manager.connected and, unless
 * isCan is true, requests the cloud service with confirm 0 and that opType. onDisconnect clears
 * connected; when isStarted is true it reports -1 through notifyResponse for up to ten
 * disconnects, then falls back to resetAndShowRetry. Every text message is passed to
 * RequestCallback.handleMessage.
 */
package com.privilin.hmcp.request;

import com.privilin.hmcp.utils.HmcpLogUtil;
import com.privilin.hmcp.utils.StatsReporter;
import com.privilin.hmcp.websocket.WebSocketCloseNotification;

class ConnectListener implements SocketListener {


    final HmcpRequestManager manager;
    final int code;

    ConnectListener(HmcpRequestManager manager, int code) {
        this.manager = manager;
        this.code = code;
    }

    @Override
    public void onDisconnect(WebSocketCloseNotification notification, boolean isStarted) {
        HmcpLogUtil.debug("HmcpRequestManager", "connect2Access----->onDisconnect");
        manager.connected = false;
        if (isStarted) {
            HmcpLogUtil.debug("HmcpRequestManager", "connect2Access----->onDisconnect-- mRequestTime = " + manager.requestCount);
            // Example: CloudIdListener sets the count to 0 before connecting. Disconnects 1 to 10
            // raise it to 10, each one reporting -1. The 11th sees 10 and resets instead, which
            // zeroes the count again.
            if (manager.requestCount < 10) {
                manager.requestCount++;
                manager.notifyResponse(-1, null);
                StatsReporter.recordEventWithData("12090", "" + notification);
            } else {
                // 处理游戏画面获取不成功的情况（未获取成功或者不允许播放或者开启 websocket 连接失败等）
                manager.resetAndShowRetry();
                /*程序异常*/
                StatsReporter.recordEvent("12050");
            }
        }
    }


    @Override
    public void onConnect(boolean isCan) {
        HmcpLogUtil.debug("HmcpRequestManager", "connect2Access----->onConnect = " + manager.connected);
        // The connected guard makes repeated onConnect calls with no onDisconnect between them do
        // nothing, so each connection requests the service once.
        if (!manager.connected) {

            manager.connected = true;

            // 1、通知交互层将展示云游戏画面
            if (!isCan) {
                StatsReporter.recordEvent("12089");
                manager.getCloudService(0, code);
            }
        }
    }

    @Override
    public void onTextMessage(String textMessage) {


        HmcpLogUtil.debug("HmcpRequestManager", "connect2Access-----onTextMessage----->" + textMessage);

        if (manager.callback != null) {
            manager.callback.handleMessage(textMessage);
        }

    }
}
