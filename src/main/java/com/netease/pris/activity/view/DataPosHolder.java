package com.netease.pris.activity.view;

/**
 * A grid item view that knows the position of the data it shows.
 */
public interface DataPosHolder {
    int getDataPos();
}
