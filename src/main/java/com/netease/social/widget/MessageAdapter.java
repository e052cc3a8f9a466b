/*
 * Binds rows of a message cursor to list item views for a SocialMessageView. newView inflates the
 * item layout once and stores a MessageViewHolder in the view's tag. bindView later reads that
 * tag, wraps the current cursor row in a UIPushMessage, and sets text, colours, visibility and one
 * image view from it. Refresh requests from the base adapter are passed back to the owning view.
 */
package com.netease.social.widget;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.b.subscribe.DateTimeUtils;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.activity.adapter.RefreshCursorAdapter;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.UIPushMessage;
import com.netease.pris.template.ImageUrls;

import java.util.Date;

/**
 * The owner supplies the image sizes read in bindView and receives the refresh calls.
 */
class MessageAdapter extends RefreshCursorAdapter {
    private Context context;
    private LayoutInflater inflater;
    final SocialMessageView owner;

    public MessageAdapter(SocialMessageView owner, Context context, Cursor c) {
        super(context, c, true);
        this.owner = owner;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getItem(int position) {
        // The base getItem result is cast to a Cursor on this row. Each call builds a new
        // UIPushMessage from that row, and a null cursor gives null.
        Cursor cursor = (Cursor) super.getItem(position);
        if(cursor != null){
            return new UIPushMessage(cursor);
        }
        return null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        UIPushMessage info = new UIPushMessage(cursor);
        // Relies on the holder that newView stores as the tag, so views must come from newView.
        MessageViewHolder holder = (MessageViewHolder) view.getTag();
        holder.titleView.setText(info.getTitle());
        // Both branches set both the title and content colours, because list views are reused and
        // would otherwise keep the previous row's colours.
        if (info.isRead()) {
            holder.titleView.setTextColor(SkinManager.getInstance(this.context).getSkinColor(R.color.social_subitem_title_text_read_color));
            holder.contentView.setTextColor(SkinManager.getInstance(this.context).getSkinColor(R.color.social_subitem_content_read_color));
        } else {
            holder.titleView.setTextColor(SkinManager.getInstance(this.context)
                    .getSkinColor(R.color.social_subitem_title_text_not_read_color));
            holder.contentView.setTextColor(SkinManager.getInstance(this.context).getSkinColor(R.color.social_subitem_content_unread_color));
        }
        // A time of zero or below counts as missing, so the time view is hidden instead of showing
        // a date near epoch 0.
        if (info.getTime() > 0) {
            Date d = new Date(info.getTime());
            holder.timeView.setText(DateTimeUtils.getFriendlyDateText(this.context, d));
            holder.timeView.setVisibility(View.VISIBLE);
        } else {
            holder.timeView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(info.getFrom())) {
            holder.sourceView.setVisibility(View.VISIBLE);
            // The sender name is inserted into a format string resource rather than shown bare.
            holder.sourceView.setText(this.context.getString(R.string.message_from_source_name_format,
                    info.getFrom()));
        } else {
            holder.sourceView.setVisibility(View.GONE);
        }

        // Must run after the time and source blocks, since it reads the visibility they just set.
        // For example, time 0 with an empty source hides the whole row that holds both.
        if ((holder.sourceView.getVisibility() == View.VISIBLE)
                || (holder.timeView.getVisibility() == View.VISIBLE)) {
            holder.timeSourceLayout.setVisibility(View.VISIBLE);
        } else {
            holder.timeSourceLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(info.getContent())) {
            // Surrounding whitespace is trimmed before display. Content that is null or empty
            // hides the view.
            holder.contentView.setText(info.getContent().trim());
            holder.contentView.setVisibility(View.VISIBLE);
        } else {
            holder.contentView.setVisibility(View.GONE);
        }

        // Exactly one image view, or none, is shown per row. An empty URL hides all three. Type 1
        // uses the cover view, passing -1 where the other branches pass owner sizes. Type 2 uses
        // the info view as an owner.imageSize square. Any other type uses the default icon at
        // owner.imageSize by owner.coverHeight. Each branch hides the other two so a reused row
        // never shows a stale image.
        int type = info.getType();
        if (TextUtils.isEmpty(info.getImage())) {
            holder.infoImage.setVisibility(View.GONE);
            holder.defaultIcon.setVisibility(View.GONE);
            holder.coverImage.setVisibility(View.GONE);
        } else if (type == 1) {
            holder.infoImage.setVisibility(View.GONE);
            holder.defaultIcon.setVisibility(View.GONE);
            holder.coverImage.setVisibility(View.VISIBLE);
            holder.coverImage.setProperty(2, -1, -1, 2, 0);
            // Only this branch passes the URL through ImageUrls.encodeUrlSafe. The other two
            // branches pass it unchanged.
            holder.coverImage.setIconUrlCorpByServer(ImageUrls.encodeUrlSafe(info.getImage()));
        } else if (type == 2) {
            holder.coverImage.setVisibility(View.GONE);
            holder.defaultIcon.setVisibility(View.GONE);
            holder.infoImage.setVisibility(View.VISIBLE);
            holder.infoImage.setProperty(2, owner.imageSize, owner.imageSize,
                    2, 0);
            holder.infoImage.setIconUrlCorpByServer(info.getImage());
        } else {
            holder.infoImage.setVisibility(View.GONE);
            holder.coverImage.setVisibility(View.GONE);
            holder.defaultIcon.setVisibility(View.VISIBLE);
            holder.defaultIcon.setProperty(2, owner.imageSize,
                    owner.coverHeight, 2, 0);
            holder.defaultIcon.setIconUrlCorpByServer(info.getImage());
        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // With attachToRoot false, the parent's layout params are applied but the list itself
        // decides when to add the view.
        View view = inflater.inflate(R.layout.message_item_layout, parent, false);
        MessageViewHolder holder = new MessageViewHolder();
        holder.titleView = (TextView) view.findViewById(R.id.message_title);
        holder.timeView = (TextView) view.findViewById(R.id.time);
        holder.sourceView = (TextView) view.findViewById(R.id.source);
        holder.coverImage = (UrlImageView) view.findViewById(R.id.book_cover);
        holder.infoImage = (UrlImageView) view.findViewById(R.id.info_image);
        holder.defaultIcon = (UrlImageView)view.findViewById(R.id.default_icon);
        holder.contentView = (TextView) view.findViewById(R.id.content);
        holder.timeSourceLayout = view.findViewById(R.id.time_source_layout);
        // bindView depends on this tag, so the holder must be stored before the view is returned.
        view.setTag(holder);
        return view;
    }

    @Override
    protected void onRefresh() {
        // Refresh work is handed to the owning view.
        this.owner.refresh();
    }

    @Override
    public void onRelease() {
    }


}
