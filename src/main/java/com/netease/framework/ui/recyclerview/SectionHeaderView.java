package com.netease.framework.ui.recyclerview;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Holds the list's header views; HeaderFooterAdapter puts it right after the refresh header.
 */
public class SectionHeaderView extends LinearLayout {

    public SectionHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

}
