/*
 * Click handler that opens the comment editor: it records tracking points when a book is loaded,
 * sends guests to the login dialog, and otherwise writes a comment for the one stored in the
 * clicked view's tag.
 */
package com.netease.pris.activity;

import android.view.View;

import com.netease.library.service.model.CommentInfo;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.stat.EventTracker;
import com.netease.service.task.ServiceFacade;

class BookInfoActivity$17 implements View.OnClickListener {
    final BookInfoActivity activity;

    BookInfoActivity$17(BookInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (this.activity.book != null) {
            EventTracker.trackPoint("", new String[]{});
            EventTracker.trackPoint("", new String[]{});
        }
        if (ServiceFacade.getInstance().isGuest()) {
            this.activity.showLoginDialog(true);
            // Returning here keeps guests from reaching the tracking and writeComment calls below.
            return;
        }
        EventTracker.trackBdBookClickNormalComment();
        // The view's tag must hold a CommentInfo; it is wrapped as an AppUserCommentInfo for
        // writeComment.
        this.activity.writeComment(new AppUserCommentInfo((CommentInfo) v.getTag()));
    }
}
