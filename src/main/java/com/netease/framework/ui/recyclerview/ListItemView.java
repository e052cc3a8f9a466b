package com.netease.framework.ui.recyclerview;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Holds the list's footer views; HeaderFooterAdapter puts it right after the adapter's items.
 */
public class ListItemView extends LinearLayout {

    public ListItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

}
