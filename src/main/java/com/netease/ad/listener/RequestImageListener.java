package com.netease.ad.listener;

import com.netease.ad.pic.tool.GifFrame;

/**
 * Receives a requested ad image, or null when it could not be had.
 */
public interface RequestImageListener {

    void onRecievedImage(GifFrame frame);
}
