/*
 * Renames CommentListAdapter's setters for the book-topic screen and replaces two of its list
 * operations. Here addComment puts the comment first without moving the page offset. removeComment
 * drops every comment with the given id, leaves the offset unchanged and does not call
 * notifyDataSetChanged, so the caller must refresh the list.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;

import com.netease.pris.social.data.AppUserCommentInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * The comments of a book topic: newest added first, with the topic's comment count and total.
 */
public class CommentAdapter extends CommentListAdapter {
    private int commentCount;

    public CommentAdapter(Context context, LinkedList<AppUserCommentInfo> comments) {
        super(context, comments);
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setTotal(int total) {
        setTotalCount(total);
    }

    public void setSource(int type, String id) {
        setCommentTarget(type, id);
    }

    /**
     * Writes the parent's topicId, which the praise listener sends with each praise request.
     */
    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void clear() {
        clearComments();
    }

    public void addComments(List<AppUserCommentInfo> more) {
        appendComments(more);
    }

    public void addComment(AppUserCommentInfo comment) {
        comments.addFirst(comment);
        notifyDataSetChanged();
    }

    public void removeComment(String commentId) {
        // The scan runs backward, so remove(i) only shifts entries that were already checked.
        // Example: size 3 with matches at 1 and 2 removes index 2, then index 1.
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (commentId != null && commentId.equals(comments.get(i).getCommentId())) {
                comments.remove(i);
            }
        }
    }

    /**
     * Gives the same value as getCount.
     */
    public int getItemCount() {
        return comments.size();
    }
}
