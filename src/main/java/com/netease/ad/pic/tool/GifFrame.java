package com.netease.ad.pic.tool;

import android.graphics.Bitmap;

/**
 * One frame of an ad image; a still image is a single frame, an animation links its frames
 * through nextFrame.
 */
public class GifFrame {

    public Bitmap image;
    /** Time the frame shows, in ms. */
    public int delay;
    public GifFrame nextFrame;
    /** Cache file of the image. */
    public String imageName;
    public String fileExt;

    public GifFrame(Bitmap image, int delay) {
        this.image = image;
        this.delay = delay;
    }
}
