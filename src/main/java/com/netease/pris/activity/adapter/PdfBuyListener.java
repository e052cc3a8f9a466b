/*
 * Called through PdfGridBuyListener when the grid's buy button is clicked.
 */
package com.netease.pris.activity.adapter;

/**
 * 在PDF阅读时点击购买合集时的监听事件接口
 * 
 * 
 */
public interface PdfBuyListener {
    public void onBuyClick();
}
