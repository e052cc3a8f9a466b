package com.netease.pris.activity.view;

/**
 * @file ShelfModelListener.java
 **/

public interface ShelfModelListener {
    /**
     * 缩略图与列表的回调
     *
     * @param model
     */
    public void onShelfModelChanged(int model);
}
