package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list view that drag-sorting lists build on.
 */
public class DragListViewBase extends ListView {

    public DragListViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
