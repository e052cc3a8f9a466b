package com.netease.pris.activity.view;

import android.widget.TextView;

/**
 * Handed the TextView once it is ready to be used.
 */
public interface TextViewListener {
    public void onTextViewReady(TextView view);
}
