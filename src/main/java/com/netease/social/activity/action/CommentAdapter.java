/*
 * Feeds a comment list to an Android list view with two row kinds: ordinary comments, bound
 * through a reused CommentItemHolder, and AppMyCommentLine entries, drawn as a separator layout.
 * getItemViewType picks the kind for each position. getView uses that same choice both to build
 * the row and to tell each comment row whether a separator follows it. setComments keeps the
 * vector by reference and does not call notifyDataSetChanged.
 */
package com.netease.social.activity.action;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.juvpris.R;
import com.netease.pris.social.data.AppMyComment;
import com.netease.pris.social.data.AppMyCommentLine;
import com.netease.social.widget.CommentClickListener;
import com.netease.social.widget.CommentItemHolder;

import java.util.Vector;

public class CommentAdapter extends BaseAdapter {
    Vector<AppMyComment> comments;
    private Context context;
    private CommentClickListener listener;

    public CommentAdapter(Context context){
        this.context = context;
    }

    public void setComments(Vector<AppMyComment> comments){
        this.comments = comments;
    }

    public void setListener(CommentClickListener listener){
        this.listener = listener;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the other methods are only asked about positions that
        // exist.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks separator entries; values must stay between 0 and getViewTypeCount() minus
        // one.
        return comments.get(position) instanceof AppMyCommentLine ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View result = convertView;
        AppMyComment comment = comments.get(position);
        switch (getItemViewType(position)){
            case 0:
                CommentItemHolder holder;
                if (result != null){
                    holder = (CommentItemHolder)result.getTag();
                }
                else{
                    // A comment row is inflated once and its holder is stored as the tag, so a
                    // recycled view skips inflation.
                    result = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_message_comment_item, parent, false);
                    holder = new CommentItemHolder(result);
                    result.setTag(holder);
                }

                // The flag is false only when another item follows and that item is a separator.
                // For [comment, line, comment], position 0 gets false and position 2 gets true.
                holder.bind(comment, position < getCount() - 1 && getItemViewType(position + 1) == 1 ? false : true, position);
                holder.setListener(this.listener);
                result = holder.getItemView();
                break;
            case 1:
                // Separator rows ignore convertView and inflate a new layout every time.
                result = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_message_comment_item_line, parent, false);
                break;
        }

        return result;
    }
}
