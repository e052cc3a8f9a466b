/*
 * Shows articles from a cursor as a grid where each adapter position is one row of up to
 * columnCount slots. newView builds a row with one tagged holder per column, and bindRow fills the
 * slots of a row, hiding those past the last article. getCount reports rows, getItemCount reports
 * articles, and getItem takes an article index, not a row. onRelease drops the context and
 * inflater, after which newView cannot inflate rows.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.GridItemRLWrappView;
import com.netease.pris.activity.view.GridViewItemLinearlayout;
import com.netease.pris.activity.view.GridItemClickListener;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Article;
import com.netease.pris.image.DeviceUtils;
import com.netease.service.task.ServiceFacade;

public class ArticleGridAdapter extends RefreshCursorAdapter implements
        ItemCounter {

    private int columnCount;

    private Context context;

    private LayoutInflater inflater;

    private GridItemClickListener itemClickListener;

    private int itemWidth;

    public ArticleGridAdapter(final Context context, final Cursor cursor,
            final boolean requery, final int columnCount,
            final GridItemClickListener listener) {
        super(context, cursor, requery);
        initRefresh(context);

        this.columnCount = columnCount;

        this.context = context;
        this.itemClickListener = listener;

        // columnCount must be positive or this divides by zero; a 1080-pixel screen with 3 columns
        // starts at 360.
        this.itemWidth = DeviceUtils.getScreenWidth(this.context)
                / this.columnCount;

        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void initRefresh(final Context context) {
        this.context = context;
    }

    // number of rows, each row holding up to columnCount items
    @Override
    public int getCount() {
        // Ceiling division: 7 articles in 3 columns give (7 + 2) / 3 = 3 rows, and 0 articles give
        // 0.
        return (super.getCount() + columnCount - 1) / columnCount;
    }

    @Override
    public int getItemCount() {
        return super.getCount();
    }

    @Override
    public Object getItem(final int position) {
        // Moves the shared cursor to the article index; any exception, such as an invalid
        // position, returns null.
        try {

            final Cursor cursor = getCursor();
            if (cursor != null) {
                cursor.moveToPosition(position);
                return new Article(cursor);
            }

        } catch (final Exception e) {
        }
        return null;
    }

    @Override
    public void bindView(final View view, final Context context,
            final Cursor cursor) {
        // The cursor position is treated as the row index, matching getCount, which counts rows.
        bindRow(cursor.getPosition(), view);
    }

    @Override
    public View newView(final Context context, final Cursor cursor,
            final ViewGroup parent) {

        final View view = inflater.inflate(R.layout.video_grid_item_layout,
                null, false);

        if (view instanceof GridViewItemLinearlayout) {
            final GridViewItemLinearlayout layout = (GridViewItemLinearlayout) view;
            layout.setColumns(columnCount);
            for (int i = 0; i < columnCount; i++) {
                final View itemView = inflater.inflate(
                        R.layout.ui_subssource_video_item, layout, false);
                final GridItemHolder holder = new GridItemHolder();
                holder.imageCacheId = 0;

                holder.icon = (UrlImageView) itemView
                        .findViewById(R.id.main_item_icon);
                holder.icon.setNeedAlphaAnimation(true);

                holder.title = (TextView) itemView
                        .findViewById(R.id.main_item_title);

                holder.imageCacheId = 0;
                itemView.setTag(holder);

                layout.addItem(i, itemView);
            }
            layout.setItemClickListener(itemClickListener);
        }
        return view;
    }

    private boolean isLastRow(final int row) {
        return (row == getCount() - 1);
    }

    private void bindRow(final int row, final View view) {

        if (view == null || !(view instanceof GridViewItemLinearlayout)) {
            return;
        }

        final GridViewItemLinearlayout gridItem = (GridViewItemLinearlayout) view;
        // Recycled rows must clear the padding, else the last row's extra space would stay on a
        // middle row.
        if (isLastRow(row)) {
            gridItem.applyHalfBottomPadding();
        } else {
            gridItem.clearBottomPadding();
        }

        // First article of the row: with 3 columns, row 2 holds articles 6 to 8.
        int itemPos = row * columnCount;
        for (int i = 0; i < this.columnCount; i++, itemPos++) {
            final GridItemRLWrappView child = (GridItemRLWrappView) gridItem
                    .getChildByIndex(i);
            final GridItemHolder holder = (GridItemHolder) child.getTag();
            // Slots past the last article are hidden with their image cleared; 7 articles in 3
            // columns leave one visible slot in row 2.
            if (itemPos >= 0 && itemPos < getItemCount()) {
                child.setVisibility(View.VISIBLE);
                child.setData(itemPos);

                final Object item = getItem(itemPos);
                final Article article = (Article) item;

                article.onShow();

                holder.title.setText(article.getTitle());

                String imageUrl = article.getAlbumFormatCoverImage();

                if (!TextUtils.isEmpty(imageUrl)) {
                    // The holder's previous id, if any, goes to the ImageLoader before a new id is
                    // taken from the pending task count; both steps run only when the article has
                    // a cover URL.
                    if (holder.imageCacheId > 0) {
                        ImageLoader.getInstance().enqueueTask(
                                holder.imageCacheId, 1);
                    }
                    holder.imageCacheId = ServiceFacade.getPendingTaskCount();

                    // A measured icon width replaces the shared itemWidth, which then sizes this
                    // and later icons.
                    this.itemWidth = holder.icon.getMeasuredWidth() > 0 ? holder.icon
                            .getMeasuredWidth() : this.itemWidth;
                }

                // Reloads only when the URL changed or nothing is drawn, so rebinding the same
                // article keeps its bitmap; itemWidth is used for both dimensions.
                if (!holder.icon.isSameUrl(imageUrl)
                        || (holder.icon.getDrawable() == null)) {
                    holder.icon.setShadowBitmap((Drawable) null, true);
                    holder.icon.setProperty(2,
                            this.itemWidth, this.itemWidth,
                            2, holder.imageCacheId);
                    holder.icon.setIconUrlWithMode(imageUrl, true);
                }

            } else {
                holder.icon.setImageDrawable(null);
                child.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRelease() {
        this.inflater = null;
        this.context = null;

    }

}
