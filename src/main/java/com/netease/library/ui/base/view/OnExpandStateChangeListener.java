package com.netease.library.ui.base.view;

import android.widget.TextView;

/**
 * Told when an expandable text is expanded or collapsed.
 */
public interface OnExpandStateChangeListener {

    void onExpandStateChanged(TextView tv, boolean isExpanded);
}
