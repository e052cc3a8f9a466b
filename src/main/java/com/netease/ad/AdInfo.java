/*
 * Wraps one AdItem and reports its shows and clicks as events to the shared AdCounter, keyed by
 * the item's id and flight id.
 */
package com.netease.ad;

import com.netease.ad.document.AdCounter;
import com.netease.ad.document.AdItem;

/**
 * One served ad; shows and clicks are counted through AdCounter.
 */
public class AdInfo {

    private final AdItem item;

    public AdInfo(AdItem item) {
        this.item = item;
    }

    public AdItem getAdItem() {
        return item;
    }

    public void addShow() {
        AdCounter.getInstance().AddEvent(item.getId(), item.getFlightId(), AdCounter.SHOW_INDEX);
    }

    /**
     * With download true the event is counted at DOWNLOAD_INDEX instead of CLICK_INDEX.
     */
    public void onClick(boolean download) {
        AdCounter.getInstance().AddEvent(item.getId(), item.getFlightId(),
                download ? AdCounter.DOWNLOAD_INDEX : AdCounter.CLICK_INDEX);
    }
}
