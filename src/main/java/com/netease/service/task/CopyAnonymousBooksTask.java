/*
 * Copies the anonymous user's book directory, found under the SD book directory, into the current
 * user's book directory when shouldWrite is true, then reports success carrying that flag.
 */
package com.netease.service.task;

import com.netease.net.cache.CacheManager;
import com.netease.framework.task.Task;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.image.DirectoryUtils;
import com.netease.pris.protocol.ProtocolRequestFactory;

public class CopyAnonymousBooksTask extends Task {

    boolean shouldWrite = true;
    
    private CopyAnonymousBooksTask(int taskId) {
        super(taskId);
    }
    
    public static CopyAnonymousBooksTask create(boolean shouldWrite) {
        CopyAnonymousBooksTask task = new CopyAnonymousBooksTask(1641);
        task.shouldWrite = shouldWrite;
        return task;
    }
    
    @Override
    public void execute() {
        if (shouldWrite) {
            DirectoryUtils.copyDirectory(
                 CacheManager.getSdBookDir() + AuthEncoder.encode(ProtocolRequestFactory.anonymousUser), 
                 CacheManager.getUserBookDir());
        }
        // Success is reported whether or not the copy ran; the Boolean payload tells listeners
        // which case happened.
        notifySuccess(0, Boolean.valueOf(shouldWrite));
    }
}
