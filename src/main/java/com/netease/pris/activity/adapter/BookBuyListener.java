/*
 * Callback run when the buy button of a PDF page list is clicked.
 */
package com.netease.pris.activity.adapter;

public interface BookBuyListener {
    void onBuyClick();
}
