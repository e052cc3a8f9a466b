/*
 * Callback for a play click on a book node, with its view.
 */
package com.netease.pris.fragments;

import android.view.View;

import com.netease.pris.fragments.widgets.BookGroupNode;

public interface PlayClickListener {
    public void onPlayClick(final BookGroupNode node,final View view);
}
