/*
 * Pairs a PrisImageView with two flags, showDescription and showText, fixed at construction.
 */
package com.netease.pris.activity.view;

public class ImageViewHolder {
    boolean showDescription;
    boolean showText;
    final PrisImageView imageView;
    
    public ImageViewHolder(PrisImageView imageView, boolean flag, boolean flag2) {
        super();
        this.imageView = imageView;
        showDescription = flag;
        showText = flag2;
    }
}
