/*
 * Lists BookInfo rows, each showing a cover, title, summary and an author/category line. Books are
 * appended through addBooks or dropped together through clearBooks, and both refresh the list.
 * getView inflates a row once and caches its views in a BookItemHolder whose cover is sized by
 * BookTagHelper. bindBook then fills the row.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.b.subscribe.BookTagHelper;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.social.data.BookInfo;

import java.util.Collection;
import java.util.LinkedList;

/**
 * 包月详情 适配器
 */
public class BookDetailAdapter extends BaseAdapter {

    private LinkedList<BookInfo> books;

    private Context context;

    public BookDetailAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null or empty input returns without a refresh. The first non-empty call copies the
     * collection into a new LinkedList, and later calls append to it, keeping insertion order and
     * duplicates.
     */
    public void addBooks(Collection<BookInfo> books) {
        if (books == null || books.size() == 0) {
            return;
        }
        if (this.books == null) {
            this.books = new LinkedList<BookInfo>(books);
        } else {
            this.books.addAll(books);
        }

        notifyDataSetChanged();
    }

    /**
     * Refreshes only when a list already exists; the emptied list is kept and reused by later
     * addBooks calls.
     */
    public void clearBooks() {
        if (books != null) {
            books.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return books == null ? 0 : books.size();
    }

    /**
     * Out-of-range positions are clamped rather than rejected: with 5 books, position -1 returns
     * the first and position 7 returns the fifth. A missing or empty list returns null.
     * LinkedList.get walks the list, so each lookup takes time linear in the position.
     */
    @Override
    public Object getItem(int position) {
        if (books != null) {
            int size = books.size();
            if (size != 0) {
                if (position < 0) {
                    return books.get(0);
                } else if (position >= size) {
                    return books.get(size - 1);
                } else {
                    return books.get(position);
                }
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookItemHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.baoyue_package_detail_book_list_item_layout, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BookItemHolder)convertView.getTag();
        }
        
        bindBook(holder, (BookInfo) getItem(position));
        return convertView;
    }

    private BookItemHolder createHolder(View view) {
        BookItemHolder holder = new BookItemHolder();
        holder.cover = (UrlImageView)view.findViewById(R.id.BookCover);
        holder.nameText = (TextView)view.findViewById(R.id.BookName);
        holder.authorText = (TextView)view.findViewById(R.id.Author);
        holder.typeText = (TextView)view.findViewById(R.id.Type);
        
        // The cover's width and height come from BookTagHelper as a pair and are set once, when
        // the row is created.
        ViewGroup.LayoutParams params = holder.cover.getLayoutParams();
        int[] size = BookTagHelper.getBookCoverSize(context);
        params.width = size[0];
        params.height = size[1];
        holder.cover.setLayoutParams(params);
        return holder;
    }

    private void bindBook(BookItemHolder holder, BookInfo book) {
        // Builds the second line from author and category joined by a slash. A null author gives
        // the category alone, and an empty category gives the author alone. An empty author is not
        // null, so author "" with category "Novel" shows "/Novel".
        String authorString = book.getAuthor();
        if (!TextUtils.isEmpty(book.getCategory())) {
            if (authorString != null) {
                authorString = authorString + "/" + book.getCategory();
            } else {
                authorString = book.getCategory();
            }
        }
        holder.authorText.setText(authorString);
        
        holder.cover.setImageNeedBackground(true);
        holder.cover.setProperty(
                2, -1, -1,
                2,
                0);
        holder.cover.setIconUrl(book.getCoverUrl());
        holder.typeText.setText(book.getSummary());
        holder.nameText.setText(book.getTitle());
    }
}
