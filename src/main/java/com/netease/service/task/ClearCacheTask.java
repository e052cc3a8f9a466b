package com.netease.service.task;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.image.DeviceUtils;

public class ClearCacheTask extends ProtocolRequest {
    
    public static ClearCacheTask create() {
        return new ClearCacheTask(14);
    }

    protected ClearCacheTask(int taskId) {
        super(taskId);
    }

    /**
     * Only refreshes the device network state. Nothing is notified and finish is not called here.
     */
    @Override
    public void execute() {
        DeviceUtils.refreshNetworkState(ShareTextHelper.getContext());
    }
}
