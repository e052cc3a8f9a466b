/*
 * Callback interface with one method, taking no arguments.
 */
package com.netease.framework;

public interface TriggerListener {
    void onTriggered();
}
