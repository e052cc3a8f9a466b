package com.netease.image.video;

/**
 * The images a gallery pages through.
 */
public abstract class ImageSourceList {

    public abstract int getCount();

    public abstract ImageSource getSource(int index);
}
