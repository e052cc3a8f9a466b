/*
 * Keeps the floating tab bar and the in-list tab bar in step: a tap on a floating tab checks the
 * matching in-list radio. Before leaving the comment tab it saves where the list is, so
 * showCommentTab can restore the same spot later.
 */
package com.netease.pris.activity;

import android.view.View;
import android.widget.RadioGroup;

import com.netease.juvpris.R;
import com.netease.pris.stat.EventTracker;

class SubsInfoActivity$2 implements RadioGroup.OnCheckedChangeListener {
    final SubsInfoActivity activity;

    SubsInfoActivity$2(SubsInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio_detail_float:

                if (activity.radioGroupListener.isCommentSelected()) {
                    // Saves the first visible position and its top offset, which showCommentTab
                    // passes to setSelectionFromTop.
                    activity.scrollPosition = activity.commentList.getFirstVisiblePosition();
                    // getChildView returns the on-screen row or builds one; a null result counts
                    // as offset 0.
                    final View c = activity.getChildView(activity.scrollPosition, activity.commentList);
                    activity.scrollTop = c == null ? 0 : c.getTop();
                }
                if (!activity.detailRadio.isChecked()) {
                    activity.detailRadio.setChecked(true);
                }
                break;
            case R.id.radio_comment_float:
                if (!activity.commentRadio.isChecked()) {
                    // The tracking call runs only on a real switch, since an in-list radio that is
                    // already checked is left alone.
                    EventTracker.trackSdSourceCommentClick(activity.subscribe.getAccessTimes());
                    activity.commentRadio.setChecked(true);
                }
                break;
            default:
                break;
        }
    }
}
