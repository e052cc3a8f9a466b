/*
 * Contract for one plugin-list row: its status text, description, icon and install action.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;

interface PluginItem {

    String getStatusText();

    String getDescription();

    Drawable getIcon();

    void install(Context context);

}
