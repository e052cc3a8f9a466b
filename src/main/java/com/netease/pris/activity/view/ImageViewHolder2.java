package com.netease.pris.activity.view;

/**
 * Pairs a BigImageView with two boolean flags set at construction.
 */
public class ImageViewHolder2 {
    boolean showDescription;
    boolean flagB;
    final BigImageView bigImageView;
    
    public ImageViewHolder2(BigImageView imageView, boolean flag, boolean flag2) {
        super();
        this.bigImageView = imageView;
        showDescription = flag;
        flagB = flag2;
    }
}
