package com.netease.pris.app;

/**
 * Build switches of the app. DEBUG turns on the extra logging of requests and configuration.
 */
public final class AppConfig {

    public static final boolean DEBUG = false;

    private AppConfig() {
    }
}
