/*
 * Per-page record of an adapter object, its position, width share and offset.
 */
package com.netease.comic.view;

class ItemInfo
{
    Object object;
    int position;
    boolean scrolling;
    float widthFactor;
    float offset;
}
