/*
 * Asks DeviceUtils to refresh the network state for the shared context; execute sends no protocol
 * request and neither reports a result nor calls finish.
 */
package com.netease.service.task;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.image.DeviceUtils;

public class RefreshNetworkStateTask extends ProtocolRequest {
    
    public static RefreshNetworkStateTask create() {
        return new RefreshNetworkStateTask(14);
    }

    protected RefreshNetworkStateTask(int taskId) {
        super(taskId);
    }

    @Override
    public void execute() {
        DeviceUtils.refreshNetworkState(ShareTextHelper.getContext());
    }
}
