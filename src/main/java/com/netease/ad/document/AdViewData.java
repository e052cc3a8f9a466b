package com.netease.ad.document;

/**
 * What a banner shows next: the ad item, or none.
 */
public class AdViewData {

    public AdItem item;

    public AdViewData(AdItem item) {
        this.item = item;
    }
}
