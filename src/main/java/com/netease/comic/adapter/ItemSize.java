/*
 * Fixed width, height and image scale for one list row, built by ComicListAdapter.addImageSize.
 */
package com.netease.comic.adapter;

class ItemSize {
    final int width;
    final int height;
    final float scale;
    final ComicListAdapter owner;

    public ItemSize(ComicListAdapter owner, int w, int h, float s) {
        this.owner = owner;
        this.width = w;
        this.height = h;
        this.scale = s;
    }
}
