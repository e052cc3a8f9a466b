/*
 * Holds a BigImageView together with two flags set once at construction. The view reference itself
 * cannot be reassigned, but both flags are package-visible and can change.
 */
package com.netease.pris.activity.view;

public class BigImageViewHolder {
    boolean showDescription;
    boolean flagB;
    final BigImageView bigImageView;
    
    public BigImageViewHolder(BigImageView imageView, boolean flag, boolean flag2) {
        super();
        this.bigImageView = imageView;
        showDescription = flag;
        flagB = flag2;
    }
}
