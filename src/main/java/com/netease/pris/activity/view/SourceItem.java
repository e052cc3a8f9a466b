package com.netease.pris.activity.view;

import android.content.Context;
import android.widget.ListView;

/**
 * The list in the drop-down of an EditTextAdapter. It always looks focused, so its selection shows
 * while the focus stays in the text field; until an item is selected it keeps to touch mode and
 * shows no selection.
 */
class SourceItem extends ListView {
    final EditTextAdapter owner;
    boolean suppressScroll = true;

    SourceItem(EditTextAdapter owner, Context context) {
        super(context, null, android.R.attr.dropDownListViewStyle);
        this.owner = owner;
    }

    @Override
    public boolean isInTouchMode() {
        return suppressScroll || super.isInTouchMode();
    }

    @Override
    public boolean hasWindowFocus() {
        return true;
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    public boolean hasFocus() {
        return true;
    }
}
