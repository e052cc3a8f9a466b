/*
 * Binds one shelf row for a Book node. findViews looks up the row's views once. bindInfo then
 * fills the title, update marker, reading progress, author or latest update title, selection mark
 * and cover. Books of small type 0 show read and unread page counts, and type 1 shows a
 * percentage. Both prefer the saved reading record for the current user over the book's own
 * counters, so each bind makes a BookDao lookup.
 */
package com.netease.pris.activity.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.atom.data.Book;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.cache.BookDao;
import com.netease.pris.fragments.widgets.BookGroupNode;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.service.task.ServiceFacade;

class ShelfViewHolder {

    final ShelfSortAdapter adapter;

    ShelfViewHolder(ShelfSortAdapter adapter) {
        this.adapter = adapter;

    }

    TextView titleView;
    ImageView newRemindView;
    TextView authorView;
    ImageView tagView;
    TextView selectView;
    LinearLayout dragHandle;
    RelativeLayout singleLayout;
    ProgressBar downloadProgress;
    TextView progressView;

    BookGroupNode item;

    public void findViews(View v) {
        titleView = (TextView) v.findViewById(R.id.tv_title);
        tagView = (ImageView) v.findViewById(R.id.iv_tag);
        newRemindView = (ImageView) v.findViewById(R.id.iv_new_remind);
        authorView = (TextView) v.findViewById(R.id.author_or_newchapter);
        progressView = (TextView) v.findViewById(R.id.tv_progress_info);
        selectView = (TextView) v.findViewById(R.id.tv_select);
        dragHandle = (LinearLayout) v.findViewById(R.id.drag_handle);
        singleLayout = (RelativeLayout) v.findViewById(R.id.linearLayout_single);
        // Looked up inside singleLayout, so the progress bar must be a child of that layout.
        downloadProgress = (ProgressBar) singleLayout.findViewById(R.id.download_progress);
    }

    public void bind(BookGroupNode node) {
        bindInfo(node);
    }

    public void bindInfo(BookGroupNode node) {
        
        dragHandle.setVisibility(View.VISIBLE);
        // Expects the node's group item to be a Book; any other type fails the cast.
        Book book = (Book) node.getGroupItem();
        if (book.getBookSmallType() == 0) {
            titleView.setText("" + book.getTitle());

            // The marker shows only when the update time is later than the local update time and
            // the update count is above 0.
            if (book.getUpdateTime() > book.getLocalUpdateTime()&& book.getmUpdateCount() > 0) {
                newRemindView.setVisibility(View.VISIBLE);
            } else {
                newRemindView.setVisibility(View.GONE);
            }
            int has_read_pages = 0;
            BookLayout page = BookDao.findBookRecord(adapter.context, ServiceFacade.getInstance().getUserName(), book.getId());
            if(page != null)
            {
                // A saved startPage of 4 counts as 5 pages read. A record with startPage 0, or no
                // record at all, falls back to the book's read count.
                if(page.startPage > 0)
                {
                    has_read_pages=page.startPage + 1;
                }
                else
                {
                    has_read_pages = book.getmReadCount();
                }
            }
            else
            {
                has_read_pages = book.getmReadCount();
            }
            
            // Unread pages are total minus read, clamped at 0, so a total of 100 with 5 read gives
            // 95.
            int book_page_not_read = book.getmTotalCount() - has_read_pages;
            if (book_page_not_read <= 0) {
                book_page_not_read = 0;
            }

            // With nothing read only the unread count is shown; otherwise both counts go into the
            // string.
            if (has_read_pages == 0) {
                progressView.setText(adapter.context.getString(
                        R.string.book_has_not_read_count, book_page_not_read));
            } else {
                progressView.setText(adapter.context.getString(
                        R.string.book_has_read_and_not_count, has_read_pages,
                        book_page_not_read));
            }

            // Integrity 3 shows the latest update title in place of the author, or an empty string
            // when that title is null.
            if (book.getIntegrity() == 3) {
                authorView
                        .setText((book.getmUpdateTitle() != null) ? book
                                .getmUpdateTitle() : "");
            } else {
                authorView.setText("" + book.getBookAuthor());
            }
        } else if (book.getBookSmallType() == 1) {
            // Type 1 books hide the update marker and show a percentage through bindProgress
            // instead of page counts.
            newRemindView.setVisibility(View.GONE);
            titleView.setText("" + book.getTitle());
            authorView.setText("" + book.getBookAuthor());
            bindProgress(book);
        }
        // Selected rows show "1" in a selected view; others are cleared so a reused row does not
        // keep an old mark.
        if (node.isSelected()) {
            selectView.setSelected(true);
            selectView.setText("1");
        } else {
            selectView.setSelected(false);
            selectView.setText("");
        }

        bindCoverAndTags(node);

    }

    public void bindProgress(Book book) {
        float progress;
        BookLayout page = BookDao.findBookRecord(adapter.context, ServiceFacade.getInstance().getUserName(), book.getId());
        // A record scale above 0 wins, and otherwise the book's total percent is used. The value
        // is treated as a fraction, so 0.256 prints as "25.6%".
        if(page != null && page.scale > 0f)
        {
            progress = page.scale;
        }
        else
        {
            progress = (float)book.getTotalPercent(); 
        }
        
        String progress_string = adapter.context.getString(R.string.shelf_book_item_read_process,String.format("%.1f%%", progress*100));
        // Zero or negative progress shows 未读 instead of a percentage.
        String progress_show_string = (progress <= 0 ? "未读" : progress_string);
        progressView.setText(progress_show_string);
    }

    public void bindCoverAndTags(BookGroupNode node) {
        Book book = (Book) node.getGroupItem();
        BookShelfHelper.updateCornerIcon(book, tagView);
        // The recommend icon is applied to the same view after the corner icon, so for recommended
        // books it is the one set last.
        if (book.getIsRecommendBook() == 1) {
            BookShelfHelper.updateRecommendIcon(book, tagView);
        }
        BookShelfHelper.bindBookView(singleLayout, book, false, false, true);
    }
}
