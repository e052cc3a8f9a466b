/*
 * Holds the item list and the set of checked positions for the one TagFlowLayout it is attached
 * to. notifyDataChanged makes that layout rebuild every tag view. setItems clears the checked
 * positions without notifying, while setSelected notifies.
 */
package com.netease.pris.activity.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Supplies the tags of a TagFlowLayout: one view per item, and which positions start out checked.
 */
public abstract class TagAdapter<T> {

    private List<T> items = new ArrayList<T>();
    private final Set<Integer> selected = new HashSet<Integer>();
    private TagFlowLayout layout;

    public abstract View getView(FlowLayout parent, int position, T t);

    public void setItems(List<T> items) {
        // A null list becomes an empty one, so getCount still works.
        this.items = items != null ? items : new ArrayList<T>();
        selected.clear();
    }

    public void setSelected(Set<Integer> positions) {
        selected.clear();
        if (positions != null) {
            selected.addAll(positions);
        }
        // With no layout attached, nothing is rebuilt until setAdapter calls onDataChanged.
        notifyDataChanged();
    }

    Set<Integer> getSelected() {
        return selected;
    }

    public int getCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    void attach(TagFlowLayout layout) {
        this.layout = layout;
    }

    public void notifyDataChanged() {
        if (layout != null) {
            layout.onDataChanged();
        }
    }
}
