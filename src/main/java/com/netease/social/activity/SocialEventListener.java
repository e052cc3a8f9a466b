package com.netease.social.activity;

/**
 * Told when a third-party account of the given type was bound or signed in.
 */
public interface SocialEventListener {

    void onEvent(int type);
}
