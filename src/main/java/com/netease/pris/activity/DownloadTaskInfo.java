/*
 * Holds a name and a boolean flag for one download task, plus the offline download screen that
 * owns it.
 */
package com.netease.pris.activity;

public class DownloadTaskInfo {
    
    final OfflineDownloadMgrActivity owner;
    
    private String name;
    
    private boolean flag;
    
    public DownloadTaskInfo(OfflineDownloadMgrActivity a, String name, boolean flag) {
        owner = a;
        this.name = name;
        this.flag = flag;
    }
}
