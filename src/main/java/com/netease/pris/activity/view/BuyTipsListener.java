package com.netease.pris.activity.view;

import com.netease.comic.imageload.PageRequest;

/**
 * Told by the comic buy tips when the auto-buy box changes and when a page is to be bought.
 */
public interface BuyTipsListener {
    void onLoadingChanged(boolean checked);

    void onPageUpdated(PageRequest request, boolean autoBuy);
}
