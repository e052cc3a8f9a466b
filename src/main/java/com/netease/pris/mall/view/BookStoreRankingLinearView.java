/*
 * Shows a ranking module as a title bar with an optional "more" link, followed by a vertical list
 * of BooksLinearRankingItem rows. Each row receives its book and an index. bindItem reuses
 * existing rows where it can. Both row clicks and title-bar clicks forward the clicked view's tag
 * to itemClickListener. There is no refresh switch, and the bind position is not kept.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.atom.data.Subscribe;

import java.util.List;

public class BookStoreRankingLinearView extends CenterModuleItemLayout implements OnClickListener {
    private TextView moreContent;

    private View titleBar;

    private LayoutInflater inflater;

    private LinearLayout linksLayout;

    private TextView moduleName;

    public BookStoreRankingLinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookStoreRankingLinearView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        linksLayout = (LinearLayout) findViewById(R.id.links_layout);
        moduleName = (TextView) findViewById(R.id.module_name);
        moreContent = (TextView) findViewById(R.id.more_content);
        titleBar = findViewById(R.id.title_bar);
    }

    @Override
    public void bindItem(CenterModule data, int pos) {
        // A null module leaves the view untouched.
        if (data != null) {
            final CenterModule category = data;
            if (!TextUtils.isEmpty(category.getName())) {
                moduleName.setText(category.getName());
            }
            // The header is updated before the book list is checked, so it changes even when the
            // module has no books.
            if (!TextUtils.isEmpty(category.getMoreName())
                    && !TextUtils.isEmpty(category.getUrl())) {
                moreContent.setVisibility(View.VISIBLE);
                moreContent.setText(category.getMoreName());
                titleBar.setTag(category.getSubCenterCategory());
                titleBar.setOnClickListener(this);
            } else {
                moreContent.setVisibility(View.GONE);
                titleBar.setOnClickListener(null);
            }
            final List<Subscribe> books = category.getBooks();
            // A null or empty book list leaves the previous rows in place.
            if (books != null && books.size() != 0) {
                final int len = category.getBooks().size();
                if (len == 0) {
                    linksLayout.removeAllViews();
                    return;
                }

                // Rows are reused and the count is adjusted. For example, 4 rows and 6 books add 2
                // rows, and 6 rows and 3 books remove the 3 rows from index 3. Every remaining row
                // is then rebound.
                int count = linksLayout.getChildCount();
                if (count > 0) {
                    if (len > count) {
                        for (int i = count; i < len; i++) {
                            BooksLinearRankingItem bookItem = (BooksLinearRankingItem)inflater
                                    .inflate(R.layout.books_linear_item_ranking, linksLayout, false);
                            linksLayout.addView(bookItem);
                        }
                    }

                    if (len < count) {
                        linksLayout.removeViews(len, count - len);
                    }

                    for (int i = 0; i < len; i++) {
                        final Subscribe book = books.get(i);
                        final BooksLinearRankingItem bookItem = (BooksLinearRankingItem) linksLayout
                                .getChildAt(i);
                        // The index i goes to the row along with the book, so row 0 gets 0, row 1
                        // gets 1, and so on.
                        bookItem.setData(book, i);
                        bookItem.setTag(book);
                        bookItem.setOnClickListener(this);
                    }

                } else {

                    // First fill: a null book gets no row, but the other rows still get their list
                    // index i. If book 1 is null, for example, the rows get indexes 0 and 2.
                    for (int i = 0; i < len; i++) {
                        final Subscribe book = books.get(i);
                        if (book != null) {
                            BooksLinearRankingItem bookItem = (BooksLinearRankingItem) inflater
                                    .inflate(R.layout.books_linear_item_ranking, linksLayout, false);
                            linksLayout.addView(bookItem);
                            // 设置item回调
                            bookItem.setData(book, i);
                            bookItem.setTag(book);
                            bookItem.setOnClickListener(this);
                        }
                    }
                }

            }

        }
    }

    @Override
    public void onClick(View v) {
        // The tag is a Subscribe for a book row, or the module's SubCenterCategory for the title
        // bar.
        if (itemClickListener != null)
            itemClickListener.onItemChanged(v.getTag());
    }

}
