package com.netease.pris.push.gcm;

/**
 * The GCM intent service of the phone build.
 */
public class GCMIntentService$GCMMobileIntentService extends GCMIntentService {
}
