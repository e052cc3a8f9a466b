/*
 * Holds the current ad item and a background and text colour. The class draws nothing itself, so
 * these values matter only to the code that builds its child views.
 */
package com.netease.ad;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.netease.ad.document.AdItem;

/**
 * Banner view that ContentViewFactory fills with the current ad's content view.
 */
public class AdView extends FrameLayout {

    private AdItem adItem;
    /**
     * Until changed, the background is black and the text white.
     */
    private int bgColor = Color.BLACK;
    private int textColor = Color.WHITE;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdItem getAdItem() {
        return adItem;
    }

    /**
     * Only stores the item. Nothing here rebuilds or redraws the children, so the caller must
     * refresh the content.
     */
    public void setAdItem(AdItem adItem) {
        this.adItem = adItem;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
