/*
 * Turns the orientation broadcast into a Configuration with only orientation set, and passes it to
 * the page's onConfigurationChanged. When the extra is missing, the orientation defaults to
 * portrait.
 */
package com.netease.framework.ui.pager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

class OrientationReceiver extends BroadcastReceiver
{
    final BasePage page;

    OrientationReceiver(BasePage view)
    {
        super();
        this.page = view;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        int oriention = intent.getIntExtra(BasePage.ORIENTATION_KEY,
                Configuration.ORIENTATION_PORTRAIT);
        Configuration newConfig = new Configuration();
        newConfig.orientation = oriention;
        page.onConfigurationChanged(newConfig);
    }
}
