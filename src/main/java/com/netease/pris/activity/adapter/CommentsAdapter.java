/*
 * Backs a ListView of comment threads kept in a LinkedList passed in by the caller, who keeps the
 * same reference. getView inflates or recycles a row, keeping its views in a CommentViewHolder
 * tag, and bindComment fills the row from the comment's floors. The first floor supplies the
 * header fields, and any further floors are drawn inside a CommentsView. prependComments,
 * appendComments and clearComments change the list while synchronized on it, then call
 * notifyDataSetChanged.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.b.subscribe.DateTimeUtils;
import com.netease.juvpris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.view.CommentsView;
import com.netease.pris.atom.data.NewComments;
import com.netease.pris.atom.data.NewComments.NewComment;

import java.sql.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class CommentsAdapter extends BaseAdapter {
    private Context context;
    private LinkedList<NewComment> comments;
    private Drawable background;
    private LayoutInflater inflater;

    public CommentsAdapter(Context c, LinkedList<NewComment> comments) {
        context = c;
        this.comments = comments;
        inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // The thread background is picked once, from the offline-mode setting at construction, so
        // later changes to that setting don't reach this adapter.
        if (PRISActivitySetting.isOfflineMode(c)) {
            background = c.getResources().getDrawable(R.drawable.gentie_bg_black);
        } else {
            background = c.getResources().getDrawable(R.drawable.gentie_bg);
        }
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    /* get the comment at the given position */
    public NewComment getComment(int position) {
        return comments.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell comments apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CommentViewHolder holder = null;
        // A null convertView means there is no row to recycle: inflate one and store its views in
        // the tag, which the else branch reads back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.comments, parent, false);
            holder = new CommentViewHolder();
            holder.userName = (TextView) convertView.findViewById(R.id.username);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.commentItem = (CommentsView) convertView.findViewById(R.id.commentitem);
            holder.userContent = (TextView) convertView.findViewById(R.id.usercontent);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }
        bindComment(holder, position);
        return convertView;
    }

    private void bindComment(CommentViewHolder holder, int position) {
        NewComment comment = comments.get(position);
        List<JSONObject> floors = comment.getFloors();
        // Floor 0 is the main comment shown in the row header, so getFloors must return at least
        // one entry or get(0) throws.
        JSONObject mainDetails = floors.get(0);
        String time = "";
        long date = mainDetails.optLong("pris_l_time");
        // A time of 0 or less leaves the time text empty; this includes the 0 that optLong returns
        // for a missing key.
        if (date > 0) {
            Date d = new Date(date);
            time = DateTimeUtils.getFriendlyDateText(context, d);
        }
        holder.userName.setText(mainDetails.optString(""));
        holder.time.setText(time);
        holder.userContent.setText(mainDetails.optString(""));
        // Only threads with more than one floor show the nested view. With a single floor it is
        // set to GONE, so a recycled row doesn't keep showing earlier floors.
        if (floors.size() > 1) {
            holder.commentItem.setVisibility(View.VISIBLE);
            holder.commentItem.setCommentBackground(background);
            // Clear the nested views first, because a recycled row still holds the floors of the
            // comment it last showed.
            holder.commentItem.removeAllViews();
            // The hidden-floor view goes in ahead of the visible floors, and it receives the whole
            // list and this row's position.
            if (comment.hasHiddenFloor()) {
                holder.commentItem.addHiddenFloorView(comment.getHiddenUrl(), comments,
                        position);
            }
            holder.commentItem.addFloorViews(floors);
        } else {
            holder.commentItem.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty batch returns early, with no refresh.
     */
    public void prependComments(NewComments newComments) {
        if (newComments == null || newComments.getComments().size() == 0) {
            return;
        }
        synchronized (comments) {
            // Walk backwards while adding to the front so the batch keeps its order. Prepending
            // [a, b] to [x] first adds b to give [b, x], then a to give [a, b, x].
            for (int i = newComments.getComments().size() - 1; i >= 0; i--) {
                comments.addFirst(newComments.getComments().get(i));
            }
            notifyDataSetChanged();
        }
    }

    public void appendComments(NewComments newComments) {
        if (newComments == null || newComments.getComments().size() == 0) {
            return;
        }
        synchronized (comments) {
            comments.addAll(newComments.getComments());
            notifyDataSetChanged();
        }
    }

    public void clearComments() {
        synchronized (comments) {
            comments.clear();
            notifyDataSetChanged();
        }
    }
}
