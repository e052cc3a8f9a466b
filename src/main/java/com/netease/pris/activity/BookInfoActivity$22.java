package com.netease.pris.activity;

import com.netease.library.service.ErrorSubscriber;
import com.netease.library.service.ServiceException;
import com.netease.library.service.model.FansMember;

import java.util.List;

class BookInfoActivity$22 extends ErrorSubscriber {
    final BookInfoActivity activity;

    BookInfoActivity$22(BookInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNext(Object value) {
        showRecommendList((List) value);
    }

    @Override
    public void onServiceError(ServiceException e) {
    }

    /**
     * Subscriber for the reward fans list: each received list goes straight to the activity's
     * fillRewards, and service errors are ignored here.
     */
    public void showRecommendList(List<FansMember> buddyList) {
        this.activity.fillRewards(buddyList);
    }
}
