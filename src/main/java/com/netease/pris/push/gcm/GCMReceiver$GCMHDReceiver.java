/*
 * Makes this receiver variant target the HD intent service by returning that service's class name.
 */
package com.netease.pris.push.gcm;

import android.content.Context;

public class GCMReceiver$GCMHDReceiver extends GCMReceiver {

    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return GCMIntentService$GCMHDIntentService.class.getName();
    }
}
