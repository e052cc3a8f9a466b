/*
 * Binds a list of books to grid cells showing cover, title and a selected or unselected icon, and
 * reports taps on the cover or icon to a single OnItemClickListener. The adapter keeps its own
 * list, filled by the constructor and by setBooks, but the Book objects inside are shared with the
 * caller, so a selection flag changed on the caller's Book shows after the next rebind. Covers are
 * taken from the image cache when present and otherwise loaded asynchronously.
 */
package com.netease.library.ui.recommend.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.netease.framework.SkinManager;
import com.netease.image.AbstractCallback;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.atom.data.Book;

import java.util.ArrayList;

public class RecommendAdapter extends RecyclerView.Adapter<RecommendViewHolder> {
    private final Context context;
    OnItemClickListener itemClickListener;
    private final ArrayList<Book> books = new ArrayList<Book>();

    public RecommendAdapter(Context context, ArrayList<Book> books) {
        this.books.addAll(books);
        this.context = context;
    }

    /**
     * Replaces the contents rather than the list reference, then redraws every row.
     */
    public void setBooks(ArrayList<Book> books) {
        this.books.clear();
        this.books.addAll(books);
        notifyDataSetChanged();
    }

    @Override
    public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_book_shelf_recommend_pop_adapter, parent, false);

        return new RecommendViewHolder(this, itemView);
    }

    @Override
    public void onBindViewHolder(final RecommendViewHolder holder, int position) {
        Book book = books.get(position);
        holder.title.setText(book.getTitle());
        loadCover(holder, book.getCover());
        if (book.isSelected()) {
            holder.selectedIcon.setImageDrawable(SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_shelf_pop_recomend_selecd));
        } else {
            holder.selectedIcon.setImageDrawable(SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_shelf_pop_recomend_no_selecd));
        }
        // Listeners are recreated on every bind and read getLayoutPosition at tap time, so the
        // reported position is the holder's current one, not the one it was bound at.
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    int position = holder.getLayoutPosition();
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            }
        });
        // The selection icon reports exactly like the cover, so both areas act as one tap target.
        holder.selectedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    int position = holder.getLayoutPosition();
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            }
        });
    }

    private void loadCover(final RecommendViewHolder holder, String cover) {
        // An empty or null cover loads nothing and leaves the image view as it was.
        if (!TextUtils.isEmpty(cover)) {
            if (!URLUtil.isNetworkUrl(cover)) {
                cover = "file://" + cover;
            }
            Bitmap sample = ImageLoader.getInstance().getCachedBitmap(cover, 2);
            if (sample != null) {
                holder.cover.setImageBitmap(sample);
            } else {
                holder.cover.setIconUrlCorpWithListener(cover, new AbstractCallback() {
                    @Override
                    public void onBitmapLoaded(String url, Bitmap bitmap) {//监听异步加载返回的情况
                        // The bitmap is drawn only if its url matches the view's current image id,
                        // so a late result for a different url is dropped.
                        if (bitmap != null && url != null && url.equals(holder.cover.getImageId())) {
                            holder.cover.setBitmap(bitmap, true);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return books == null ? 0 : books.size();
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
