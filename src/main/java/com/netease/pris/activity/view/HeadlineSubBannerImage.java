/*
 * A UrlImageView whose height can be set at runtime through its layout parameters.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class HeadlineSubBannerImage extends UrlImageView {

    private float bannerRatio = 0.4f;

    public HeadlineSubBannerImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadlineSubBannerImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBannerLayoutParameter(int height) {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        // If the view has no layout params yet, the call does nothing.
        if (null != params) {
            params.height = height;
            setLayoutParams(params);
        }
    }

}
