/*
 * GcmManager uses this contract to hand registration changes, flattened JSON messages and error
 * IDs to the app.
 */
package com.netease.pris.push.gcm;

import android.content.Context;

public interface GcmCallback {
    public void onRegistered(Context context, String registrationId);
    public void onUnregistered(Context context, String registrationId);
    public void onMessage(Context context, String message);
    public void onError(Context context, String errorId);
}
