package com.netease.pris.activity.view;

/**
 * Told when the search view's cancel button is tapped, so the host can close its page.
 */
public interface SearchCancelListener {
    void onAction();
}
