package com.netease.pris.push.gcm;

/**
 * The GCM intent service of the tablet build.
 */
public class GCMIntentService$GCMHDIntentService extends GCMIntentService {
}
