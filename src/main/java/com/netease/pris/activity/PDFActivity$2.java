/*
 * Purchase listener: a buy click sets the activity's browseFrom to 5, opens the book through
 * shareBookToBrowser and logs the click with the book id.
 */
package com.netease.pris.activity;

import com.netease.pris.activity.adapter.BookBuyListener;
import com.netease.pris.stat.ActionTracker;

class PDFActivity$2 implements BookBuyListener {
    final PDFActivity activity;

    PDFActivity$2(PDFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBuyClick() {
        this.activity.browseFrom = 5;
        this.activity.shareBookToBrowser();
        ActionTracker.logEvent(4162, this.activity.subscribe.getId(), null, "BookBody", 0);
    }
}
