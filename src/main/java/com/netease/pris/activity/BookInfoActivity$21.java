/*
 * Subscriber that loads the replies of one comment and splices them into the comment adapter in
 * place of the clicked entry; a service error only shows a network error toast.
 */
package com.netease.pris.activity;

import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.library.service.DataHolder;
import com.netease.library.service.ErrorSubscriber;
import com.netease.library.service.ServiceException;
import com.netease.library.service.model.CommentInfo;

import java.util.List;

class BookInfoActivity$21 extends ErrorSubscriber {
    final CommentInfo comment;
    final BookInfoActivity activity;

    BookInfoActivity$21(BookInfoActivity activity, CommentInfo commentInfo) {
        this.activity = activity;
        this.comment = commentInfo;
    }

    @Override
    public void onNext(Object value) {
        mergeComments((DataHolder) value);
    }

    @Override
    public void onServiceError(ServiceException e) {
        ToastUtils.showToast(this.activity.context, R.string.error_net);
    }

    public void mergeComments(DataHolder<List<CommentInfo>> result) {
        // The position is looked up by comment id before the list changes, so it points at the
        // clicked entry.
        int position = this.activity.commentAdapter.getPositionById(this.comment.getCommentId());
        List<CommentInfo> comments = result.getValue();
        // Drops replies already shown under this comment's extra info so a repeated load adds no
        // duplicates; getValue() must be non-null here.
        comments.removeAll(this.activity.commentAdapter.getSubComments(this.comment.getExtraInfo()));
        for (CommentInfo newItem : comments) {
            if (newItem.getValue() == 4) {
                newItem.setReplyCount(this.comment.getReplyCount());
                // The value-4 entry takes the parent's reply count and id; for example 5 remaining
                // items and a parent flag of 3 give a flag of 5 + 3 - 1 = 7.
                newItem.setFlag((comments.size() + this.comment.getFlag()) - 1);
                newItem.setCommentId(this.comment.getCommentId());
            }
            // Every item takes the parent's style and extra info, the same extra info used above
            // to find its sub comments.
            newItem.setStyle(this.comment.getStyle());
            newItem.setExtraInfo(this.comment.getExtraInfo());
        }
        // replace the entry at the clicked position with the loaded replies
        this.activity.commentAdapter.removeItem(position);
        this.activity.commentAdapter.addItems(position, comments);
        this.activity.commentAdapter.refresh();
    }
}
