/*
 * Forwards a share success to reportShareSuccess only when the transaction equals the activity's
 * shareId from a channel 1 share; errors do nothing.
 */
package com.netease.pris.activity;

import com.netease.pris.yxapi.ShareCallback;

class SubsInfoActivity$16 implements ShareCallback {
    final SubsInfoActivity activity;

    SubsInfoActivity$16(SubsInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String transaction) {
        if (activity.shareId != null && activity.shareId.equals(transaction)) {
            activity.reportShareSuccess();
        }
    }

    @Override
    public void onError(String transaction, String errorInfo) {
    }
}
