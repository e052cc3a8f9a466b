/*
 * Posted by refreshCommentList through the handler to redraw the comment adapter after its data
 * was cleared.
 */
package com.netease.pris.activity;

class SubsInfoActivity$5 implements Runnable {
    final SubsInfoActivity activity;

    SubsInfoActivity$5(SubsInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.commentAdapter != null) {
            activity.commentAdapter.notifyDataSetChanged();
        }
    }
}
