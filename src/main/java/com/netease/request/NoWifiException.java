package com.netease.request;

/**
 * Thrown when a request needs Wi-Fi and only a mobile connection is up.
 */
public class NoWifiException extends Exception {

    public NoWifiException() {
        super("no wifi");
    }
}
