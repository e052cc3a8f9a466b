/*
 * Stores the offline checkbox state both through SubscribeDbManager and on the in-memory
 * subscribe. Turning it on reloads the offline level through loadOfflineState, and turning it off
 * hides the level group.
 */
package com.netease.pris.activity;

import android.view.View;
import android.widget.CompoundButton;

import com.netease.pris.cache.SubscribeDbManager;

class SubsInfoActivity$20 implements CompoundButton.OnCheckedChangeListener {
    final SubsInfoActivity activity;

    SubsInfoActivity$20(SubsInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton chk, boolean checked) {
        SubscribeDbManager.updateOffline(activity, activity.subscribe.getId(),
                checked);
        activity.subscribe.setOffline(checked);
        if (checked) {
            activity.loadOfflineState(activity.subscribe);
        } else {
            activity.offlineGroup.setVisibility(View.GONE);
        }
    }
}
