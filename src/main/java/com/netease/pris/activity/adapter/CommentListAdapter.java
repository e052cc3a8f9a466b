/*
 * Wraps a LinkedList of comments that is never null and rebuilds each row from it. offset marks
 * where the next page of comments starts: addComment raises it and removeComment lowers it, so
 * paging skips neither a posted nor a deleted comment. The praise panel's tag holds the row's
 * comment, so one shared listener knows which comment was tapped. setCommentTarget, and setTopicId
 * in the subclass, must be called before a praise is sent.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.b.subscribe.DateTimeUtils;
import com.netease.juvpris.R;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppUserCommentInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * The users' comments on a subscription or a book: one row a comment with its author, text, time and
 * praise count; tapping the count praises the comment once. The caller keeps the list's scroll offset
 * here while the comment tab is away.
 */
public class CommentListAdapter extends BaseAdapter {
    protected final Context context;
    protected LinkedList<AppUserCommentInfo> comments;
    protected final boolean showRating;
    protected final int topCount;
    private int offset;
    private int totalCount;
    protected int targetType;
    protected String targetId;
    protected String topicId;

    public CommentListAdapter(Context context, LinkedList<AppUserCommentInfo> comments) {
        this(context, comments, false, 0);
    }

    public CommentListAdapter(Context context, LinkedList<AppUserCommentInfo> comments, boolean showRating,
            int topCount) {
        this.context = context;
        // A null list is swapped for an empty one, so getCount and getView never meet null.
        this.comments = comments != null ? comments : new LinkedList<AppUserCommentInfo>();
        this.showRating = showRating;
        this.topCount = topCount;
    }

    public void setCommentTarget(int type, String id) {
        targetType = type;
        targetId = id;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public LinkedList<AppUserCommentInfo> getComments() {
        return comments;
    }

    /** A null list empties the adapter. */
    public void setComments(LinkedList<AppUserCommentInfo> comments) {
        this.comments = comments != null ? comments : new LinkedList<AppUserCommentInfo>();
        notifyDataSetChanged();
    }

    public void appendComments(List<AppUserCommentInfo> more) {
        // more must not be null, since LinkedList.addAll throws on a null collection.
        comments.addAll(more);
        notifyDataSetChanged();
    }

    /** A comment just posted shows first, and the next page starts one further on. */
    public void addComment(AppUserCommentInfo comment) {
        comments.addFirst(comment);
        offset++;
        notifyDataSetChanged();
    }

    /** Drops the comment with this id, and the next page starts one earlier. */
    public void removeComment(String commentId) {
        for (java.util.Iterator<AppUserCommentInfo> it = comments.iterator(); it.hasNext();) {
            AppUserCommentInfo comment = it.next();
            if (commentId != null && commentId.equals(comment.getCommentId())) {
                it.remove();
                // Clamped at zero. Example: with offset 0, removing a comment leaves offset at 0.
                if (offset > 0) {
                    offset--;
                }
                // Only the first comment with a matching id is removed.
                break;
            }
        }
    }

    public void clearComments() {
        comments.clear();
        notifyDataSetChanged();
    }

    public int getCommentOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    public AppUserCommentInfo getComment(int position) {
        // Returns null outside the list, for example at -1 or at size().
        return position >= 0 && position < comments.size() ? comments.get(position) : null;
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and its child views are looked up again on every
        // bind.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.ui_comment_list_item, parent, false);
        AppUserCommentInfo comment = comments.get(position);
        ((TextView) view.findViewById(R.id.article_comment_name)).setText(comment.getNickName());
        ((TextView) view.findViewById(R.id.article_comment_content)).setText(comment.getComment());
        ((TextView) view.findViewById(R.id.article_comment_time)).setText(
                DateTimeUtils.formatFriendlyTime(context, comment.getTime()));
        View praise = view.findViewById(R.id.article_comment_praise_panel);
        ((TextView) praise.findViewById(R.id.article_comment_praise_count_text)).setText(
                String.valueOf(comment.getLikes()));
        // The tag is how praiseListener finds the comment behind the tapped panel.
        praise.setTag(comment);
        praise.setOnClickListener(praiseListener);
        View rating = view.findViewById(R.id.ratingbar);
        if (rating != null) {
            // The rating bar shows only when ratings are enabled and the comment has a grade above
            // 0; a layout without a rating bar is skipped.
            rating.setVisibility(showRating && comment.getGrade() > 0 ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    private final View.OnClickListener praiseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppUserCommentInfo comment = (AppUserCommentInfo) v.getTag();
            // The comment's selected flag marks it as praised already, so a second tap sends
            // nothing. The first tap sends one request and adds 1 to the shown count straight
            // away.
            if (comment.isSelected()) {
                return;
            }
            SocialTaskManager.praiseComment(targetType, targetId, comment.getCommentId(), topicId);
            comment.setSelected(true);
            comment.setLikes(comment.getLikes() + 1);
            notifyDataSetChanged();
        }
    };
}
