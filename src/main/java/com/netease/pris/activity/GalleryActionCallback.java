/*
 * Network choices for offline downloading; SettingsValueProvider treats EAny as the offline
 * setting being on.
 */
package com.netease.pris.activity;

public enum GalleryActionCallback {

    EWIFI, EAny

}
