/*
 * Makes this receiver variant target the mobile intent service by returning that service's class
 * name.
 */
package com.netease.pris.push.gcm;

import android.content.Context;

public class GCMReceiver$GCMMobileReceiver extends GCMReceiver {

    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return GCMIntentService$GCMMobileIntentService.class.getName();
    }
}
