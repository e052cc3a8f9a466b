/*
 * Forwards a send success to reportShareSuccess only when its transaction id equals the activity's
 * recorded shareId, so other sends are not counted; failures do nothing.
 */
package com.netease.pris.activity;

import com.netease.pris.wxapi.WXSendCallback;

class SubsInfoActivity$1 implements WXSendCallback {
    final SubsInfoActivity activity;

    SubsInfoActivity$1(SubsInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSendSuccess(String tid) {
        if (activity.shareId != null && activity.shareId.equals(tid)) {
            activity.reportShareSuccess();
        }
    }

    @Override
    public void onSendFailed(String tid, String reason) {
    }
}
