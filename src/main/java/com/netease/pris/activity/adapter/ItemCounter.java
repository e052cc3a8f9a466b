package com.netease.pris.activity.adapter;

/**
 * Implemented by classes that report a count through getItemCount.
 */
public interface ItemCounter {

    int getItemCount();

}
