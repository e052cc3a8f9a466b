/*
 * Callback told the new index whenever an index selection changes.
 */
package com.netease.pris.fragments.widgets;

public interface IndexChangeListener {

    public void onIndexChanged(int index);
}
