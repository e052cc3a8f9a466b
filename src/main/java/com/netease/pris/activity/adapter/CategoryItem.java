package com.netease.pris.activity.adapter;

/**
 * The state of one row of the category list in the add-subscription screen.
 */
public class CategoryItem {
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
