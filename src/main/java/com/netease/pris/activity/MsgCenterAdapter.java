/*
 * Shows push messages from a cursor as list rows. newView inflates a row and stores a
 * MessageItemViewHolder as its tag. bindView reads each row into a UIPushMessage and fills that
 * holder: read or unread colours, optional time and source lines, the content text, and one of
 * three image views chosen by message type.
 */
package com.netease.pris.activity;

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

import java.util.Date;

class MsgCenterAdapter extends RefreshCursorAdapter {

    /**
     * Supplies resources, strings, image sizes and the refresh callback.
     */
    final MsgCenterActivity activity;

    private Context context;

    private LayoutInflater inflater;

    public MsgCenterAdapter(MsgCenterActivity activity, Context context, Cursor c) {
        super(context, c, true);
        this.activity = activity;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getItem(int position) {
        // Each call wraps the cursor row in a new UIPushMessage, or returns null when the
        // superclass gives no cursor.
        Cursor cursor = (Cursor) super.getItem(position);
        return cursor != null ? new UIPushMessage(cursor) : null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        UIPushMessage message = new UIPushMessage(cursor);
        // The holder comes from the tag set in newView, so every bound view must have been created
        // there.
        MessageItemViewHolder holder = (MessageItemViewHolder) view.getTag();
        holder.title.setText(message.getTitle());

        // The title colour comes from the activity's resources, while the content colour comes
        // from the current skin.
        if (message.isRead()) {
            holder.title.setTextColor(activity.getResources()
                    .getColor(R.color.title_text_read_text_color));
            holder.content.setTextColor(SkinManager.getInstance(this.context).getSkinColor(
                    R.color.default_subitem_content_read_color));
        } else {
            holder.title.setTextColor(activity.getResources().getColor(
                    R.color.title_text_not_read_color));
            holder.content.setTextColor(SkinManager.getInstance(this.context).getSkinColor(
                    R.color.default_subitem_content_unread_color));
        }

        // A time of 0 or less hides the time line instead of showing a date.
        if (message.getTime() > 0) {
            Date date = new Date(message.getTime());
            holder.time.setText(DateTimeUtils.getFriendlyDateText(activity, date));
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(message.getFrom())) {
            holder.source.setVisibility(View.VISIBLE);
            holder.source.setText(activity.getString(R.string.message_from_source_name_format,
                    message.getFrom()));
        } else {
            holder.source.setVisibility(View.GONE);
        }

        // Must follow the time and source steps: the shared row is shown if either line is visible
        // and hidden when both are gone.
        if ((holder.source.getVisibility() == View.VISIBLE)
                || (holder.time.getVisibility() == View.VISIBLE)) {
            holder.timeSourceLayout.setVisibility(View.VISIBLE);
        } else {
            holder.timeSourceLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(message.getContent())) {
            // The empty check runs on the untrimmed text, so whitespace-only content is shown as a
            // visible blank line.
            holder.content.setText(message.getContent().trim());
            holder.content.setVisibility(View.VISIBLE);
        } else {
            holder.content.setVisibility(View.GONE);
        }
        int msgType = message.getType();
        // Every branch sets all three image views because rows are reused. No image hides all
        // three. Type 1 shows the cover at -1 by -1, type 2 shows the info image at imageSize
        // square, and any other type shows the default icon at imageSize by defaultCoverHeight.
        if (TextUtils.isEmpty(message.getImage())) {
            holder.infoImage.setVisibility(View.GONE);
            holder.defaultIcon.setVisibility(View.GONE);
            holder.coverImage.setVisibility(View.GONE);
        } else if (msgType == 1) {
            holder.infoImage.setVisibility(View.GONE);
            holder.defaultIcon.setVisibility(View.GONE);
            holder.coverImage.setVisibility(View.VISIBLE);
            holder.coverImage.setProperty(2, -1, -1, 2, 0);
            holder.coverImage.setIconUrlCorpByServer(message.getImage());
        } else if (msgType == 2) {
            holder.coverImage.setVisibility(View.GONE);
            holder.defaultIcon.setVisibility(View.GONE);
            holder.infoImage.setVisibility(View.VISIBLE);
            holder.infoImage.setProperty(2,
                    activity.imageSize, activity.imageSize, 2,
                    0);
            holder.infoImage.setIconUrlCorpByServer(message.getImage());
        } else {
            holder.infoImage.setVisibility(View.GONE);
            holder.coverImage.setVisibility(View.GONE);
            holder.defaultIcon.setVisibility(View.VISIBLE);
            holder.defaultIcon.setProperty(2,
                    activity.imageSize, activity.defaultCoverHeight,
                    2, 0);
            holder.defaultIcon.setIconUrlCorpByServer(message.getImage());
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated with attachToRoot false, since the list attaches the row itself.
        View view = inflater.inflate(R.layout.message_item_layout, parent, false);

        MessageItemViewHolder holder = new MessageItemViewHolder();

        holder.title = (TextView) view.findViewById(R.id.message_title);
        holder.time = (TextView) view.findViewById(R.id.time);
        holder.source = (TextView) view.findViewById(R.id.source);
        holder.coverImage = (UrlImageView) view.findViewById(R.id.book_cover);
        holder.infoImage = (UrlImageView) view.findViewById(R.id.info_image);
        holder.defaultIcon = (UrlImageView) view.findViewById(R.id.default_icon);
        holder.content = (TextView) view.findViewById(R.id.content);
        holder.timeSourceLayout = view.findViewById(R.id.time_source_layout);

        // bindView reads the holder back from this tag.
        view.setTag(holder);

        return view;
    }

    @Override
    protected void onRefresh() {
        // Every cursor refresh is reported to the activity through showListIfNotEmpty.
        activity.showListIfNotEmpty();
    }

    @Override
    public void onRelease() {
    }

}
