package com.netease.pris.push.gcm;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * Receives the GCM broadcasts; the phone and the tablet builds each name their own intent service.
 */
public class GCMReceiver extends GCMBroadcastReceiver {
}
