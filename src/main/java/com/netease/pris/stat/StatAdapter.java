/*
 * Connects the stat listener's URL getter and setter to the value stored in AppPrefs.
 */
package com.netease.pris.stat;

import com.netease.settings.AppPrefs;
import com.netease.stat.StatListener;

class StatAdapter implements StatListener {

    @Override
    public String getStatUrl() {
        return AppPrefs.getStatUrl();
    }

    @Override
    public void setStatUrl(String url) {
        AppPrefs.setStatUrl(url);
    }

}
