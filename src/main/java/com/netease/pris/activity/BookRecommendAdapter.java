/*
 * Feeds a list with two sections of recommended books, one after the other. Rows 0 to firstCount-1
 * come from the first BookShareGuess, and the rest come from the second. setGuessData fills both
 * lists and caches their sizes, which getCount, getItem and getSectionTitle use to map a position
 * to a section. getView shows a header on the first row of each non-empty section. The activity
 * also keeps scroll state and comment and book counts here.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.atom.data.BookShareGuess;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.mall.view.BooksLinearItem;

import java.util.ArrayList;
import java.util.List;

public class BookRecommendAdapter extends BaseAdapter {
    
    /**
     * Both lists only grow: setGuessData appends to them, and nothing here clears them.
     */
    private final List<Subscribe> firstBooks = new ArrayList<Subscribe>();
    private final List<Subscribe> secondBooks = new ArrayList<Subscribe>();
    private final Context context;
    final BookRecommendActivity activity;
    
    private String firstTitle;
    private String secondTitle;
    /**
     * Cached list sizes, refreshed at the end of setGuessData; every position lookup splits at
     * firstCount.
     */
    private int firstCount = 0;
    private int secondCount = 0;
    private boolean scrolling;
    private int commentCount;
    private int bookCount;
    
    public BookRecommendAdapter(BookRecommendActivity activity, Context context) {
        super();
        this.activity = activity;
        this.context = context;
    }
    
    public void setGuessData(BookShareGuess first, BookShareGuess second) {
        if (null!=first) {
            this.firstBooks.addAll(first.getBooks());
            
            // A null or empty name keeps the earlier title, which stays null until a non-empty
            // name arrives.
            if (null!=first.getName() && !first.getName().equals("")) {
                firstTitle = first.getName();
            }
        }
        if (null!=second) {
            this.secondBooks.addAll(second.getBooks());
            
            if (null!=second.getName() && !second.getName().equals("")) {
                secondTitle = second.getName();
            }
        }
        // The counts are updated before notifyDataSetChanged so that the list reads the new total
        // when it rebinds.
        firstCount = firstBooks.size();
        secondCount = secondBooks.size();
        notifyDataSetChanged();
    }

    /** Set by the list's scroll listener; the activity rebinds the rows once scrolling stops. */
    public void setScroling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    /** Number of comments on the book, from the comment list the activity loads. */
    public void setCommentCount(int count) {
        this.commentCount = count;
    }

    /** Number of books the server counts for the book's media id. */
    public void setBookCount(int count) {
        this.bookCount = count;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getBookCount() {
        return bookCount;
    }

    @Override
    public int getCount() {
        return firstCount+secondCount;
    }

    @Override
    public Object getItem(int position) {
        // For example, with firstCount 3 and secondCount 2, getCount is 5, position 3 maps to
        // secondBooks index 0 and position 4 to index 1.
        if (position < firstCount) {
            return firstBooks.get(position);
        }
        return secondBooks.get(position-firstCount);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public String getSectionTitle(int position) {
        if (position < firstCount) {
            return BookRecommendActivity.FIRST_SECTION;
        }
        return BookRecommendActivity.SECOND_SECTION;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null==convertView) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.bookrecommend_list_item, parent,false);
            BookRecommendViewHolder holder = new BookRecommendViewHolder(this);
            holder.titleView = convertView.findViewById(R.id.books_linear_item_title);
            holder.moduleName = (TextView) convertView.findViewById(R.id.module_name);
            holder.storeView = convertView.findViewById(R.id.br_bookstore);
            holder.storeView.setOnClickListener(activity);
            holder.bookItem = (BooksLinearItem) convertView
                    .findViewById(R.id.books_linear_item);
            holder.lineView = convertView
                    .findViewById(R.id.books_linear_item_line);
            convertView.setTag(holder);
        }
        BookRecommendViewHolder holder = (BookRecommendViewHolder)convertView.getTag();
        Subscribe subs = (Subscribe) getItem(position);
        // Row 0 always gets a header. If the first section is empty, row 0 already belongs to the
        // second section, so it gets the second title and the bookstore link. trackFirstView runs
        // on every bind of that row, not just the first one.
        if (position == 0) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.lineView.setVisibility(View.VISIBLE);
            if (firstCount==0) {
                holder.moduleName.setText(secondTitle);
                holder.storeView.setVisibility(View.VISIBLE);
                activity.trackFirstView();
            }else {
                holder.moduleName.setText(firstTitle);
                holder.storeView.setVisibility(View.GONE);
            }
        }else if (position == firstCount && firstCount!=0) {
            holder.lineView.setVisibility(View.VISIBLE);
            holder.titleView.setVisibility(View.VISIBLE);
            holder.moduleName.setText(secondTitle);
            holder.storeView.setVisibility(View.VISIBLE);
            activity.trackFirstView();
        }else {
            holder.titleView.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.GONE);
        }
        holder.bookItem.setData(subs);
        // The bound Subscribe is also stored as the item view's tag.
        holder.bookItem.setTag(subs);
        return convertView;
    }

}
