/*
 * Callback that receives a changed item, either with its position or alone.
 */
package com.netease.pris.fragments.widgets;

public interface ItemChangeListener {
    public void onItemChanged(Object data, int pos);

    public void onItemChanged(Object data);
}
