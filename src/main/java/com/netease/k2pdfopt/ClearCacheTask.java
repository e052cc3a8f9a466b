/*
 * Deletes the whole reflow temp directory on the worker thread and, when notifyDone is set, sends
 * message 1 to the owner's handler if one is attached.
 */
package com.netease.k2pdfopt;

import java.io.File;

class ClearCacheTask implements Runnable {
    final ReflowManager owner;
    boolean notifyDone = true;

    public ClearCacheTask(ReflowManager owner, boolean notifyDone) {
        this.notifyDone = notifyDone;
        this.owner = owner;
    }

    @Override
    public void run() {
        File dir = new File(ReflowSettings.getTempDir());
        owner.deleteFile(dir);
        
        if(notifyDone){
            if (owner.handler != null) {
                owner.handler.sendEmptyMessage(1);
            }
        }
    }
}
