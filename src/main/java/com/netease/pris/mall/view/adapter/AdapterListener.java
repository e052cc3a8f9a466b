/*
 * Adapter callbacks for suggestion list changes and arrow taps.
 */
package com.netease.pris.mall.view.adapter;

public interface AdapterListener {
    abstract void onWordsChanged();

    abstract void onWordClicked(String word);

    abstract void onWordsCleared();

}
