package com.netease.image.video;

/**
 * Lets a child image view tell its gallery that something happened (e.g. its image was tapped).
 */
public interface ParentCallback {

    void onCallback();
}
