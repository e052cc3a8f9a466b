/*
 * Callback for a click on a book node, with the clicked view.
 */
package com.netease.pris.fragments;

import android.view.View;

import com.netease.pris.fragments.widgets.BookGroupNode;

public interface BookClickListener {
    public void onBookClick(final BookGroupNode node,final View view);
}
