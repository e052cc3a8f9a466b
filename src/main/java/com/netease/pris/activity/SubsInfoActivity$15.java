/*
 * Runs 50 ms after showCommentTab posts it, to show the comment input bar and hide the summary and
 * related-content blocks.
 */
package com.netease.pris.activity;

import android.view.View;

class SubsInfoActivity$15 implements Runnable {
    final SubsInfoActivity activity;

    SubsInfoActivity$15(SubsInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.writeCommentLayout.setVisibility(View.VISIBLE);
        activity.contentLayout.setVisibility(View.GONE);
        activity.userLikeLayout.setVisibility(View.GONE);
    }
}
