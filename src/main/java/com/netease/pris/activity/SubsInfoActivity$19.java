/*
 * Finishes the activity when the top layout reports its right-direction fling.
 */
package com.netease.pris.activity;

import com.netease.pris.activity.view.ResetListener;

class SubsInfoActivity$19 implements ResetListener {
    final SubsInfoActivity activity;

    SubsInfoActivity$19(SubsInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReset() {
        activity.finish();
    }
}
