/*
 * Switches SubsInfoActivity between its detail and comment tabs when the radio group's selection
 * changes. commentSelected records whether the comment tab is the current one.
 */
package com.netease.pris.activity;

import android.view.View;
import android.widget.RadioGroup;

import com.netease.juvpris.R;
import com.netease.pris.stat.EventTracker;

class SubsTabCheckListener implements RadioGroup.OnCheckedChangeListener {

    boolean commentSelected;
    final SubsInfoActivity activity;

    SubsTabCheckListener(SubsInfoActivity activity) {
        this.activity = activity;

        this.commentSelected = false;
    }

    public boolean isCommentSelected() {
        return commentSelected;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
        case R.id.radio_detail:
            activity.contentLayout.setVisibility(View.VISIBLE);
            // The like list is shown only when its adapter exists and has rows; otherwise its
            // visibility is left unchanged.
            if (null != activity.userLikeAdapter
                    && activity.userLikeAdapter.getCount() > 0)
                activity.userLikeLayout.setVisibility(View.VISIBLE);
            activity.writeCommentLayout.setVisibility(View.GONE);
            // This reads commentSelected before it is reset below, so the comment list is
            // refreshed only when leaving the comment tab.
            if (isCommentSelected()) {
                activity.refreshCommentList();
            }
            // Keeps the floating detail radio in step with this tab, and only sets it when it is
            // not already checked.
            if (!activity.detailFloatRadio.isChecked()) {
                activity.detailFloatRadio.setChecked(true);
            }
            commentSelected = false;
            break;

        case R.id.radio_comment:
            EventTracker.trackSdSourceCommentClick(activity.subscribe
                    .getAccessTimes());
            // The event is tracked with the subscription's access times before the comment tab is
            // shown.
            activity.showCommentTab(false);

            commentSelected = true;

            break;

        default:
            break;
        }
    }

}
