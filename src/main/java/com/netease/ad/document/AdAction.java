package com.netease.ad.document;

import android.view.View;

import com.netease.ad.AdInfo;

/**
 * Click on an ad's content view: the click is counted, and the first-click hook (which toggles the
 * content's shadow) is told.
 */
public class AdAction implements View.OnClickListener {

    private final AdItem item;
    private FirstClickCallBack firstClickCallBack;

    public AdAction(AdItem item) {
        this.item = item;
    }

    void setFirstClickCallBack(FirstClickCallBack callBack) {
        this.firstClickCallBack = callBack;
    }

    @Override
    public void onClick(View v) {
        if (firstClickCallBack != null) {
            firstClickCallBack.onFirstClick();
        }
        if (item != null) {
            new AdInfo(item).onClick(false);
        }
    }
}
