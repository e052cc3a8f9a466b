/*
 * Callback that receives the zero-based index of the option a user chose.
 */
package com.netease.pris.activity.dialog;

public interface OptionCallback {
    public void onOption(int index);
}
