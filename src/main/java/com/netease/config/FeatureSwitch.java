package com.netease.config;

import com.netease.pris.book.manager.PlugInfo;
import com.netease.pris.book.manager.PluginManager;

/**
 * Switches of features that the server or the installed plugins turn on and off.
 */
public class FeatureSwitch {

    /**
     * Whether the cmcc plugin may be used: it is known, installed (level 0, or 1 with an update
     * that can wait), and neither disabled nor waiting for a newer app.
     */
    public static boolean isPluginEnabled() {
        PlugInfo info = PluginManager.getInstance().getPluginInfo("cmcc");
        return info != null && !info.disabled && !info.needUpdateApp
                && (info.forceLevel == 0 || info.forceLevel == 1);
    }
}
