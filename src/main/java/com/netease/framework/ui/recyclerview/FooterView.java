package com.netease.framework.ui.recyclerview;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds the load-more footer; HeaderFooterAdapter puts it last.
 */
public class FooterView extends FrameLayout {

    public FooterView(Context context) {
        super(context);
    }

}
