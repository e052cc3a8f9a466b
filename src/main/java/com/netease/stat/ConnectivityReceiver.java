/*
 * Responds to connectivity change broadcasts by refreshing the cached network state and queueing
 * background requests. When connected, a non-guest user triggers two account requests. An active
 * Wi-Fi link queues a request with code 35, and any connection queues one with code 53.
 */
package com.netease.stat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.netease.Log.Logger;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.image.DeviceUtils;
import com.netease.service.task.ServiceFacade;
import com.netease.service.request.ResultHolder;

public class ConnectivityReceiver extends BroadcastReceiver {
    public ConnectivityReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every exception, including one from an intent with no action, is dropped so the receiver
        // returns quietly.
        try {
            if (intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                Logger.debug("ConnectivityReceiver", "----onReceive----");
                // Must run before the checks below so that they read the new network state.
                DeviceUtils.refreshNetworkState(context);
                if (DeviceUtils.isConnected(context)) {
                    if (!ServiceFacade.getInstance().isGuest()) {
                        PrisTaskManager.getInstance().requestBaoYueUserBooks();
                        PrisTaskManager.getInstance().requestFreeReadStatus();
                    }
                }
                if (DeviceUtils.isActiveWifi(context)) {
                    ResultHolder requester = new ResultHolder();
                    requester.code = 35;
                    PrisTaskManager.getInstance().queueServiceRequest(requester);
                }
                                
                if (DeviceUtils.isConnected(context)) {
                    ResultHolder requester = new ResultHolder();
                    requester.code = 53;
                    PrisTaskManager.getInstance().queueServiceRequest(requester);
                }
            }
        } catch (Exception e) {
        }
    }

}
