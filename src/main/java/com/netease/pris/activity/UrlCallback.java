/*
 * report(url, token) does nothing here; subclasses supply the behavior.
 */
package com.netease.pris.activity;

public class UrlCallback {
    public void report(String url, String token) {}
}
