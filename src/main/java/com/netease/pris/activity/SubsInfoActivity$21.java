/*
 * Writes the chosen offline level for the source to SubscribeCache: seventy_two_btn gives 2,
 * forty_eight_btn gives 1 and any other button 0. This is the inverse of the mapping the offline
 * loader uses to pick a button.
 */
package com.netease.pris.activity;

import com.netease.juvpris.R;
import com.netease.pris.activity.view.NeteaseRadioGroup;
import com.netease.pris.activity.view.RadioGroupListener;
import com.netease.pris.cache.SubscribeCache;

class SubsInfoActivity$21 implements RadioGroupListener {
    final SubsInfoActivity activity;

    SubsInfoActivity$21(SubsInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(NeteaseRadioGroup group, int checkId) {
        int level = 0;
        switch (checkId) {
            case R.id.seventy_two_btn:
                level = 2;
                break;
            case R.id.forty_eight_btn:
                level = 1;
                break;
            default:
                break;
        }
        SubscribeCache.updateOffLevel(activity.subscribe.getId(), level);
    }
}
