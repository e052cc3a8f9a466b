/*
 * Opens the comment writer as a reply to a tapped comment, or shows the login dialog for guests.
 */
package com.netease.pris.activity;

import android.view.View;
import android.widget.AdapterView;

import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.service.task.ServiceFacade;

class SubsInfoActivity$18 implements AdapterView.OnItemClickListener {
    final SubsInfoActivity activity;

    SubsInfoActivity$18(SubsInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the detail header, so it is skipped and position n maps to comment n - 1.
        if (position > 0) {
            AppUserCommentInfo info = activity.commentAdapter.getComment(position - 1);
            if (info != null) {
                if (ServiceFacade.getInstance().isGuest()) {
                    activity.showLoginDialog(true);
                } else {
                    activity.writeComment(info);
                }
            }
        }
    }
}
