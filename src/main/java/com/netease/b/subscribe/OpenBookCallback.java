/*
 * Lets a caller replace the controller's default reader launch once a book is ready.
 */
package com.netease.b.subscribe;

public interface OpenBookCallback {
    public void onOpened();
}
