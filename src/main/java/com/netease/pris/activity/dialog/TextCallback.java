/*
 * Callback interface that delivers one string to its implementer.
 */
package com.netease.pris.activity.dialog;

public interface TextCallback {
    public void onText(String text);
}
