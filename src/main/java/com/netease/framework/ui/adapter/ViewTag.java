package com.netease.framework.ui.adapter;

/**
 * What a list cell's tag holds: the item it shows and its position.
 */
public class ViewTag {

    public Object tag;
    public int index;
}
