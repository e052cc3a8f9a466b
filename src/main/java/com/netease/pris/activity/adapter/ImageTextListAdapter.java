/*
 * Binds each cursor row to a layout whose icon and title views are cached in a GridItemHolder tag,
 * building an Article from the cursor's current row on every bind. Thumbnails are square, one
 * screen-width share per column, and reload only when needed; onRelease drops the inflater.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.activity.view.ItemClickListener;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Article;
import com.netease.pris.image.DeviceUtils;

/**
 * The image-and-text style of a subscription: one article a row, its thumbnail beside its title.
 * A click on a row is reported to the listener with the article's position.
 */
public class ImageTextListAdapter extends RefreshCursorAdapter implements ItemCounter {
    private final ItemClickListener listener;
    private final int imageWidth;
    private LayoutInflater inflater;

    public ImageTextListAdapter(Context context, Cursor cursor, boolean requery, int columnCount,
            ItemClickListener listener) {
        super(context, cursor, requery);
        this.listener = listener;
        // Integer division: a 1080-pixel screen with 3 columns gives 360-pixel images; columnCount
        // must not be 0.
        this.imageWidth = DeviceUtils.getScreenWidth(context) / columnCount;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.ui_subssource_video_item, parent, false);
        GridItemHolder holder = new GridItemHolder();
        holder.icon = (UrlImageView) view.findViewById(R.id.main_item_icon);
        holder.title = (TextView) view.findViewById(R.id.main_item_title);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Position is captured at bind time, and a new listener is set on every bind so a reused
        // view reports its current row, not an earlier one.
        final int position = cursor.getPosition();
        Article article = new Article(cursor);
        GridItemHolder holder = (GridItemHolder) view.getTag();
        holder.title.setText(article.getTitle());
        String imageUrl = article.getImageThumbnailHref();
        // Reloads only when the URL differs or nothing is drawn, so rebinding the same row keeps
        // the shown image.
        if (!holder.icon.isSameUrl(imageUrl) || holder.icon.getDrawable() == null) {
            holder.icon.setProperty(2, imageWidth, imageWidth, 2, 0);
            holder.icon.setIconUrl(imageUrl);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, v);
                }
            }
        });
    }

    @Override
    public void onRelease() {
        // newView needs the inflater, so onRelease must come after the last row is created.
        inflater = null;
    }
}
