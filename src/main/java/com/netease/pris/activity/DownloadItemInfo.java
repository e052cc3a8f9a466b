/*
 * Holds a name, a path and a boolean flag for one download entry, together with the offline
 * download screen that owns it.
 */
package com.netease.pris.activity;

class DownloadItemInfo {
    
    final OfflineDownloadMgrActivity owner;
    
    String name;
    
    String path;
    
    boolean flag;
    
    public DownloadItemInfo(OfflineDownloadMgrActivity a, String name, String path, boolean flag) {
        owner = a;
        this.name = name;
        this.path = path;
        this.flag = flag;
    }
}
