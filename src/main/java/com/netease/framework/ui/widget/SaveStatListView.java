package com.netease.framework.ui.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView whose scroll state the owner saves and restores itself, for lists that are rebuilt
 * when their page is shown again.
 */
public class SaveStatListView extends ListView {

    public SaveStatListView(Context context) {
        super(context);
    }

    public SaveStatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SaveStatListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }
}
