/*
 * Handles the stop-service reply (action 202) posted by stopCloudService. Both callbacks call
 * cancelDelayTask, which clears the Volley manager at once and removes the pending one-second
 * task. Any completed reply, whatever its code, or a null body clears manager.cloudId. A transport
 * error keeps cloudId, so a later stopCloudService still posts a request.
 */
package com.privilin.hmcp.request;

import android.os.Handler;

import com.privilin.hmcp.beans.BaseResult;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.listeners.OnVolleyListener;
import com.privilin.hmcp.utils.HmcpLogUtil;
import com.privilin.hmcp.utils.StatsReporter;

class StopServiceListener implements OnVolleyListener {
    final HmcpRequestManager manager;
    final DelayedClearTask task;
    final Handler handler;

    StopServiceListener(HmcpRequestManager manager, DelayedClearTask task, Handler handler
    ) {
        this.manager = manager;
        this.task = task;
        this.handler = handler;
    }


    @Override
    public void onError(int errorCode, String errorMessage) {
        HmcpLogUtil.debug("HmcpRequestManager", "stopCloudService--respone-->" + "onError-->" + errorMessage);

        manager.notifyError(ErrorType.OTHER, errorMessage);
        StatsReporter.recordEventWithData("12077", "" + errorCode);
        manager.cancelDelayTask(task, handler);
    }

    @Override
    public void onSuccess(BaseResult baseResult) {
        if (baseResult != null) {
            if (baseResult.code == 0) {
                StatsReporter.recordEvent("12076");
            } else {
                StatsReporter.recordEventWithData("12077", "" + baseResult.code);
            }
        } else {
            StatsReporter.recordEventWithData("12077", "-1001");
        }
        // Cleared whatever the reply code, so the getCloudService and stopCloudService calls that
        // follow return without posting until a new cloud ID is obtained.
        manager.cloudId = null;
        HmcpLogUtil.debug("HmcpRequestManager", "stopCloudService--respone-->" + "Success");

        manager.cancelDelayTask(task, handler);
    }
}
