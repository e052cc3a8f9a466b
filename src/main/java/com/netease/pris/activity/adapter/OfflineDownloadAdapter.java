/*
 * Binds the rows of a cursor of offline-download subscriptions to list views. newView inflates a
 * row and stores an OfflineDownloadHolder in its tag. bindView reads that tag, wraps the current
 * cursor row in a Subscribe, and fills the holder's status text, cover image and title. getItem
 * returns the same kind of Subscribe wrapper. When the parent class reports a refresh, onRefresh
 * passes the current cursor to the listener set through setCursorListener.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Subscribe;

public class OfflineDownloadAdapter extends RefreshCursorAdapter {

    private LayoutInflater inflater;

    private Context context;

    /**
     * Cover size in pixels, read once from dimension resources and passed to every row's image
     * view.
     */
    private int imageWidth, imageHeight;

    private CursorListener cursorListener;

    public OfflineDownloadAdapter(Context context, Cursor c,
            boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageWidth = context.getResources().getDimensionPixelSize(
                R.dimen.sub_item_image_width_size);
        imageHeight = context.getResources().getDimensionPixelSize(
                R.dimen.sub_item_image_height_size);
    }

    @Override
    public Object getItem(int position) {
        Cursor cursor = null;
        // Any exception from the parent lookup is swallowed, so a bad position yields null instead
        // of throwing.
        try {
            cursor = (Cursor) super.getItem(position);
        } catch (Exception e) {
        }
        if (cursor != null) {
            return new Subscribe(cursor, 3);
        }
        return null;
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The tag is set in newView, so this relies on the view having been created there.
        OfflineDownloadHolder holder = (OfflineDownloadHolder) view.getTag();
        Subscribe sub = new Subscribe(cursor, 3);
        // The holder records which source the row shows; OfflineDownloadHolder uses this id for
        // equality.
        holder.sourceId = sub.getId();
        int state = sub.getOfflineState();

        // Only offline states 16, 2 and 1 set the status text. Any other state leaves whatever
        // text a recycled row last showed.
        if (state == 16) {
            holder.account.setText(this.context.getString(
                    R.string.offline_download_article_count_text_format,
                    sub.getOfflineArticleCount()));
        } else if (state == 2) {
            holder.account.setText(this.context
                    .getString(R.string.offline_downloading_text));
        } else if (state == 1) {
            holder.account.setText(this.context
                    .getString(R.string.offline_downloading_waiting_text));
        }

        // Show the skin's no-picture icon first, so a recycled row doesn't keep the previous cover
        // before the new URL is applied.
        holder.image.setImageDrawable(SkinManager.getInstance(this.context)
                .getSkinDrawable(R.drawable.source_icon_nopic));
        holder.image.setProperty(2,
                imageWidth, imageHeight, 2, 0);
        holder.image.setTargetFile(sub.getThumbTargetFile());
        holder.image.setIconUrlWithMode(sub.getSourceListCoverImage(), true);
        holder.title.setText(sub.getTitle());

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.offline_download_item, parent,
                false);
        OfflineDownloadHolder holder = new OfflineDownloadHolder();
        holder.image = (UrlImageView) view.findViewById(R.id.image);
        holder.account = (TextView) view.findViewById(R.id.article_account);
        holder.title = (TextView) view.findViewById(R.id.source_title);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void onRefresh() {
        // With no listener set, refreshes go unreported.
        if (cursorListener != null) {
            cursorListener.onCursorChanged(getCursor());
        }
    }

    public void setCursorListener(CursorListener cursorListener) {
        this.cursorListener = cursorListener;
    }

}
