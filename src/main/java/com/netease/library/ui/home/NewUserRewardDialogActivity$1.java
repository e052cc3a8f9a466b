/*
 * Handles the result of the reward-claim request for NewUserRewardDialogActivity, writing directly
 * into that activity's package-visible fields. A success swaps the dialog from its offer layout to
 * its result layout; a service error shows a toast and closes the dialog.
 */
package com.netease.library.ui.home;

import android.view.View;

import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.library.service.ErrorSubscriber;
import com.netease.library.service.ServiceException;
import com.netease.library.service.model.ResourceId;
import com.netease.social.utils.FormatUtils;

class NewUserRewardDialogActivity$1 extends ErrorSubscriber {
    final NewUserRewardDialogActivity activity;

    NewUserRewardDialogActivity$1(NewUserRewardDialogActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onNext(Object o) {
        showResult((ResourceId) o);
    }

    public void showResult(ResourceId id) {
        // The result text fills the string template with the push message's popup summary and the
        // formatted resource id.
        activity.resultView.setText(activity.context.getString(R.string.new_user_reward_result, activity.message.getPopupSummary(), FormatUtils.format(id.getResourceId())));
        activity.closeButton.setVisibility(View.GONE);
        activity.mainLayout.setVisibility(View.GONE);
        activity.resultLayout.setVisibility(View.VISIBLE);
        activity.closeResultButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onServiceError(ServiceException e) {
        // Error code 688 gets its own message; every other service error uses the generic failure
        // text.
        if (e.getErrorCode() == 688) {
            ToastUtils.showToast(activity.context, R.string.new_user_reward_fail_688);
        } else {
            ToastUtils.showToast(activity.context, R.string.new_user_reward_fail);
        }
        activity.finish();
    }
}
