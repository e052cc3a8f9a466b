package com.netease.pris.activity.view.newListStyle;

/**
 * Told when a SubRefreshableListView that may not refresh is pulled down at its top
 * (onOpenRejected, once per gesture), and when the header title may show again.
 */
public interface ListScrollCallback {
    void onOpenRejected();

    void onDialogDismissed();
}
