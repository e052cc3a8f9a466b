/*
 * Builds the long-press context menu for a comment view: it stores the tagged comment as the
 * activity's currentComment, then adds a copy item with id 0 and, when the condition below holds,
 * a delete item with id 1.
 */
package com.netease.pris.activity;

import android.view.ContextMenu;
import android.view.View;

import com.netease.juvpris.R;
import com.netease.library.service.model.CommentInfo;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.service.task.ServiceFacade;

class BookInfoActivity$18 implements View.OnCreateContextMenuListener {
    final BookInfoActivity activity;

    BookInfoActivity$18(BookInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Stored on the activity because the menu click listener reads currentComment later
        // instead of receiving the view.
        this.activity.currentComment = new AppUserCommentInfo((CommentInfo) v.getTag());
        menu.setHeaderTitle(this.activity.context.getString(R.string.talk_item_operate));
        // Both items share group 0 and order 0; their ids, 0 and 1, pick the branch in the menu
        // click handler.
        menu.add(0, 0, 0, this.activity.context.getString(R.string.operate_copy)).setOnMenuItemClickListener(this.activity.menuItemListener);
        // only the author of the comment may delete it
        if (this.activity.currentComment.getUserId().equals(ServiceFacade.getInstance().getDisplayName())) {
            menu.add(0, 1, 0, this.activity.context.getString(R.string.operate_delete)).setOnMenuItemClickListener(this.activity.menuItemListener);
        }
    }
}
