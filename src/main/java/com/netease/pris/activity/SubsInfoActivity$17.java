/*
 * Reports every success from the QQShare callback without an id check, since the channel 2 share
 * returns no id; failures do nothing.
 */
package com.netease.pris.activity;

import com.netease.pris.qqshare.QQShareCallback;

class SubsInfoActivity$17 implements QQShareCallback {
    final SubsInfoActivity activity;

    SubsInfoActivity$17(SubsInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.reportShareSuccess();
    }

    @Override
    public void onFailure(String error) {
    }
}
