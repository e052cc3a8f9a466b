/*
 * Callback for text entry that is either confirmed with its text or cancelled.
 */
package com.netease.pris.activity.view;

public interface TextInputListener {
   
    void onTextConfirmed(String message);

    void onCancelled();
}
