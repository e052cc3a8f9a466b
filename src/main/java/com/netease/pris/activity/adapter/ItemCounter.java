package com.netease.pris.activity.adapter;

/**
 * Implemented by classes that report a count through getCount2.
 */
public interface ItemCounter {

    int getCount2();

}
