/*
 * Caches the four views of one comment row, so CommentsAdapter can rebind recycled rows without
 * looking the views up again.
 */
package com.netease.pris.activity.adapter;

import android.widget.TextView;

import com.netease.pris.activity.view.CommentsView;

final class CommentViewHolder {

    public TextView userName;

    public TextView time;

    public CommentsView commentItem;

    public TextView userContent;
}
