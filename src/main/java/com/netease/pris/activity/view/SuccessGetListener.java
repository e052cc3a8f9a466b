package com.netease.pris.activity.view;

/**
 * Told when a page header image has been loaded and shown.
 */
public interface SuccessGetListener {
    void onFinished();
}
