/*
 * Forwards a share result to reportShareSuccess only when its transaction id equals the activity's
 * shareId, as set by the channel 4 share; failures do nothing.
 */
package com.netease.pris.activity;

import com.netease.pris.apshare.ShareResultListener;

class SubsInfoActivity$12 implements ShareResultListener {
    final SubsInfoActivity activity;

    SubsInfoActivity$12(SubsInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String tid) {
        if (activity.shareId != null && activity.shareId.equals(tid)) {
            activity.reportShareSuccess();
        }
    }

    @Override
    public void onFailure(String tid, String reason) {
    }
}
