package com.netease.pris.activity.view;

/**
 * Pairs a PrisImageView with two boolean flags set at construction.
 */
public class ImageViewHolder {
    boolean flagA;
    boolean flagB;
    final PrisImageView imageView;
    
    public ImageViewHolder(PrisImageView imageView, boolean flag, boolean flag2) {
        super();
        this.imageView = imageView;
        flagA = flag;
        flagB = flag2;
    }
}
