/*
 * Click on a comment entry whose tag holds a CommentInfo: the comment is passed to the activity's
 * loadCommentReplies to fetch its replies.
 */
package com.netease.pris.activity;

import android.view.View;

import com.netease.library.service.model.CommentInfo;

class BookInfoActivity$25 implements View.OnClickListener {
    final BookInfoActivity activity;

    BookInfoActivity$25(BookInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CommentInfo comment = (CommentInfo) v.getTag();
        this.activity.loadCommentReplies(comment);
    }
}
