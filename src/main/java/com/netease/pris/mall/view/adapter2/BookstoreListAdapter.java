/*
 * Binds cursor rows into bucketed cells for bookstore lists. Each cell layout holds several
 * alternative child views. `bindViewHolder` hides them all, then shows one chosen by `displayType`
 * and by flags on a `Subscribe` built from the current row, wiring the shared click listener and
 * tagging it with the holder. A last cell instead shows a "more" view sized to half a book cell.
 * The constructor registers `dataListener` with `PrisTaskManager` and `release` removes it; in
 * between, each feed-detail reply requeries the cursor and redraws. `onListAttached` and
 * `onListDetached` toggle the footer's "more" view between its loading layout and its text.
 */
package com.netease.pris.mall.view.adapter2;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.framework.ui.adapter.ViewHolder;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.ResourceUtils;
import com.netease.pris.mall.view.BookItemCell;
import com.netease.pris.mall.view.BookTopicCell;
import com.netease.pris.mall.view.BookTopicViewItem;
import com.netease.pris.mall.view.BucketCursorAdapter;
import com.netease.pris.mall.view.InfoCategoryCell;
import com.netease.pris.mall.view.InfoSubCell;
import com.netease.pris.mall.view.SearchArticleView;
import com.netease.pris.mall.view.SearchBookTopicItem;
import com.netease.pris.mall.view.SubscribeActionListener;
import com.netease.pris.protocol.FeedResponse;

import java.util.HashSet;
import java.util.Set;

public class BookstoreListAdapter extends BucketCursorAdapter {

    protected SubscribeActionListener viewClickListener;
    /**
     * 0 by default, which matches none of the numbered branches and so falls through to the
     * flag-driven branches for labels, book status and categories.
     */
    protected int displayType = 0;

    View.OnClickListener clickListener;
    private HashSet<String> selectedIds;
    String url;
    private boolean specialTopic;
    private boolean searchMode;

    /**
     * Passed to `bindCursor` only for `displayType` 1.
     */
    boolean largeScreen = false;
    /**
     * 记录小标题所在的位置
     */
    private Set<Integer> labelPositions = new HashSet<Integer>();

    SubCenterCategory category;

    public BookstoreListAdapter(Context context, int columns, Cursor c, boolean showHeader) {
        super(context, ResourceUtils.getLayoutId(context, "book_topic_item"),
                ResourceUtils.getLayoutId(context, "bookstore_list_item"), columns, c, showHeader);

        PrisTaskManager.getInstance().addListener(this.dataListener);
        // The masked screen-layout size is compared to NORMAL. Anything larger, such as LARGE or
        // XLARGE, sets `largeScreen`.
        int size = this.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (size > Configuration.SCREENLAYOUT_SIZE_NORMAL ) {
            largeScreen = true;
        }else{
            largeScreen = false;
        }
        // Keeps a 1536:500 aspect from the first screen-size value minus 32dp. If that value is
        // 1080 and 32dp is 96px, (1080-96)*500/1536 = 492000/1536 = 320. Multiplying before
        // dividing keeps integer precision.
        coverHeight = (DeviceUtils.getScreenSize(context)[0] - DensityUtil.dipToPx(context,32))*500/1536;
    }

    public void setSelectedIds(HashSet<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    /**
     * Replaces the column count and redraws only when the value actually changes.
     */
    public void isNotLastColumn(int col) {
        if (col != this.columns) {
            this.columns = col;
            this.notifyDataSetChanged();
        }
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSpecialTopic(boolean specialTopic) {
        this.specialTopic = specialTopic;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    @Override
    public void release() {
        PrisTaskManager.getInstance().removeListener(this.dataListener);
        this.clickListener = null;
        if(this.labelPositions!=null){
            this.labelPositions.clear();
            this.labelPositions = null;
        }
        super.release();
    }

    /**
     * @param cursor   当前所在的cursor
     * @param postion  当前的位置
     * @param row      当前第一个图书的位置
     * @param holder   当前的view
     * @param lastCell 是否为最后一个单元格
     */
    @Override
    protected void bindViewHolder(Cursor cursor, int postion, int row, ViewHolder holder, boolean lastCell) {
        // Every candidate child view is looked up by resource name on each bind. The layout is
        // expected to contain all of them.
        BuckedEntryLayout layout = holder.layout;
        holder.category = this.category;
        holder.index = postion;
        SearchArticleView searchArticleView = (SearchArticleView) ResourceUtils.findViewByName(context, "search_article_cell", layout);
        BookItemCell bookItemCell = (BookItemCell) ResourceUtils.findViewByName(context, "real_info", layout);
        BookTopicCell bookTopicCell = (BookTopicCell) ResourceUtils.findViewByName(context, "book_topic_cell", layout);
        TextView subTitle = (TextView) ResourceUtils.findViewByName(context, "introduce_favor_column", layout);
        InfoCategoryCell infoCategoryCell = (InfoCategoryCell) ResourceUtils.findViewByName(context, "info_category_cell", layout);
        InfoSubCell infoSubCell = (InfoSubCell) ResourceUtils.findViewByName(context, "info_sub_cell", layout);
        BookTopicViewItem bookTopicViewItem = (BookTopicViewItem) ResourceUtils.findViewByName(context, "mall_book_topic_item", layout);
        SearchBookTopicItem searchBookTopicItem = (SearchBookTopicItem)ResourceUtils.findViewByName(context,"search_book_topic_item",layout);
        View more = ResourceUtils.findViewByName(context, "more", layout);

        // Types and modes are pushed before any branch runs, so a recycled cell reflects the
        // current settings.
        infoSubCell.setType(this.displayType);
        bookItemCell.setType(this.displayType);
        bookItemCell.setZhuanti(this.specialTopic);
        bookItemCell.setSearchMode(this.searchMode);


        // Holders are reused, so every alternative is hidden first and only the one chosen below
        // is shown again.
        searchArticleView.setVisibility(View.GONE);
        bookItemCell.setVisibility(View.GONE);
        more.setVisibility(View.GONE);
        infoCategoryCell.setVisibility(View.GONE);
        infoSubCell.setVisibility(View.GONE);
        bookTopicCell.setVisibility(View.GONE);
        subTitle.setVisibility(View.GONE);
        searchBookTopicItem.setVisibility(View.GONE);

        // The first position gets a 10dp top margin. Other positions reset it to 0 because a
        // recycled cell may still carry the old margin.
        if(postion == 0){
            ((LinearLayout.LayoutParams)bookItemCell.getLayoutParams()).topMargin = DensityUtil.dipToPx(context,10);
        }else{
            ((LinearLayout.LayoutParams)bookItemCell.getLayoutParams()).topMargin = 0;
        }
        // `measure(0, 0)` asks for the cell's unconstrained natural height, and the "more" view
        // gets half of it. For example, 240px gives 120px.
        if (lastCell) {
            bookItemCell.measure(0, 0);
            int halfHeight = bookItemCell.getMeasuredHeight() / 2;
            more.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, halfHeight));
            more.setVisibility(View.VISIBLE);
            ((TextView) ResourceUtils.findViewByName(context, "textView_get_more", more)).setOnClickListener(clickListener);
        } else {
            // Type 9 rows are article results and are bound without building a `Subscribe`.
            if (this.displayType == 9) {
                SearchArticleView article_cell = (SearchArticleView) ResourceUtils.findViewByName(context, "search_article_cell", layout);
                article_cell.setIndex(postion);
                article_cell.setVisibility(View.VISIBLE);
                article_cell.bind(this.cursor, url);
            } else {
                // The row's `Subscribe` is stored on the holder so click handlers reached through
                // the view tag can read it.
                Subscribe sub = new Subscribe(cursor, 1);
                holder.tag = sub;
                // Type 1 binds a plain book cell straight from the cursor, with the screen-size
                // flag.
                if (this.displayType == 1) {
                    bookItemCell.setVisibility(View.VISIBLE);
                    bookItemCell.setOnViewClickListener(this.viewClickListener);
                    bookItemCell.setOnClickListener(this.clickListener);
                    bookItemCell.setTag(holder);
                    bookItemCell.bindCursor(cursor,largeScreen);
                } else if(this.displayType == 6){
                    if (sub.isSubCategory()) {
                        bookTopicCell.setVisibility(View.VISIBLE);
                        bookTopicCell.setOnClickListener(this.clickListener);
                        bookTopicCell.setTag(holder);
                        bookTopicCell.bind(sub.getBookListCoverImage(), sub.getTitle(), sub.getContent(), sub.isLocalSDCardBook());
                    } else {
                        bookItemCell.setVisibility(View.VISIBLE);
                        bookItemCell.setOnClickListener(this.clickListener);
                        bookItemCell.setOnViewClickListener(viewClickListener);
                        bookItemCell.setTag(holder);
                        bookItemCell.setSubscribe(cursor);
                        if (this.displayType == 2) {
                            bookItemCell.setRankNumber(cursor.getPosition());
                        }
                    }
                } else if (this.displayType == 3) {
                    // Type 3 tags the click container with the topic item view rather than the
                    // holder. It stores a 1-based position (position 0 becomes 1) and applies the
                    // cover height computed in the constructor.
                    bookTopicViewItem.setVisibility(View.VISIBLE);
                    View clickContainer = bookTopicViewItem.findViewById(R.id.click_container);
                    clickContainer.setOnClickListener(clickListener);
                    clickContainer.setTag(bookTopicViewItem);
                    sub.setInternalPosition(postion+1);
                    bookTopicViewItem.setCoverHeight(coverHeight);
                    bookTopicViewItem.bind(sub,postion,row);
                } else if(this.displayType == 7){
                    // Type 7 applies the same topic-or-book split as type 6.
                    if (sub.isSubCategory()) {
                        bookTopicCell.setVisibility(View.VISIBLE);
                        bookTopicCell.setOnClickListener(this.clickListener);
                        bookTopicCell.setTag(holder);
                        bookTopicCell.bind(sub.getBookListCoverImage(), sub.getTitle(), sub.getContent(), sub.isLocalSDCardBook());
                    } else {
                        bookItemCell.setVisibility(View.VISIBLE);
                        bookItemCell.setOnClickListener(this.clickListener);
                        bookItemCell.setOnViewClickListener(viewClickListener);
                        bookItemCell.setTag(holder);
                        bookItemCell.setSubscribe(cursor);
                    }
                } else if (this.displayType == 9) {
                    searchArticleView.setIndex(postion);
                    searchArticleView.setVisibility(View.VISIBLE);
                    searchArticleView.bind(cursor, url);
                } else if (sub.isLabel()) {
                    // 小标题
                    this.labelPositions.add(postion);
                    // The label's title text is shown in the subtitle view. Its position is
                    // recorded in `labelPositions` first.
                    subTitle.setText(sub.getTitle());
                    subTitle.setVisibility(View.VISIBLE);
                } else if (sub.isBookStatus()) {
                    // For book-status rows, sub-categories under type 5 become a topic item or a
                    // search book-list cell, and other sub-categories become topic cells.
                    // Non-category rows become book cells marked as coming from search.
                    if (sub.isSubCategory()) {
                        if(this.displayType == 5){
                            if(sub.isSpecialTopic()){// topic
                                searchBookTopicItem.setVisibility(View.VISIBLE);
                                searchBookTopicItem.setOnClickListener(clickListener);
                                searchBookTopicItem.setTag(holder);
                                searchBookTopicItem.bind(sub.getLink_Conver(),sub.getTitle());
                            } else{//book list
                                bookItemCell.setVisibility(View.VISIBLE);
                                bookItemCell.setOnClickListener(this.clickListener);
                                bookItemCell.setTag(holder);
                                bookItemCell.setComeFromSearch(true);
                                bookItemCell.setSourceType(true);
                                bookItemCell.setSearchSubscribe(cursor);
                            }
                        }else{
                            bookTopicCell.setVisibility(View.VISIBLE);
                            bookTopicCell.setOnClickListener(this.clickListener);
                            bookTopicCell.setTag(holder);
                            bookTopicCell.bind(sub.getBookListCoverImage(), sub.getTitle(), sub.getContent(), sub.isLocalSDCardBook());
                        }
                    } else {
                        bookItemCell.setVisibility(View.VISIBLE);
                        bookItemCell.setOnClickListener(this.clickListener);
                        bookItemCell.setOnViewClickListener(viewClickListener);
                        bookItemCell.setTag(holder);
                        bookItemCell.setComeFromSearch(true);
                        bookItemCell.setSubscribe(cursor);
                        if (this.displayType == 2) {
                            // The rank comes from `Cursor.getPosition`, which is 0-based, so the
                            // first row passes 0.
                            bookItemCell.setRankNumber(cursor.getPosition());
                        }
                    }
                } else if (sub.isSubCategory()) {
                    // 一级大类
                    infoCategoryCell.setVisibility(View.VISIBLE);
                    infoCategoryCell.setDisplayData(cursor);
                    infoCategoryCell.setTag(holder);
                    infoCategoryCell.setOnClickListener(this.clickListener);
                } else {
                    // 二级大类
                    infoSubCell.setVisibility(View.VISIBLE);
                    // `selectedIds` is handed to the cell together with the row so it can reflect
                    // the current selection.
                    infoSubCell.bind(cursor, this.selectedIds);
                    infoSubCell.setTag(holder);
                    infoSubCell.setOnViewClickListener(this.viewClickListener);
                    infoSubCell.setOnClickListener(this.clickListener);
                }
            }
        }
    }

    /**
     * Any feed-detail reply, whatever its id, requeries the cursor when it is open and then
     * redraws all rows.
     */
    private ResultHandler dataListener = new ResultHandler() {
        @Override
        public void notifyFeedDetail(int requestId, FeedResponse response) {
            Cursor cursor = BookstoreListAdapter.this.getCursor();
            if (cursor != null && !cursor.isClosed()) {
                cursor.requery();
            }
            notifyDataSetChanged();
        }
    };

    @Override
    public void onListAttached(ListView list) {
        // Shows the footer's loading layout and hides its "get more" text. `onListDetached` does
        // the reverse.
        View bottom = this.getFooterView(list);
        if (bottom != null) {
            LinearLayout layout_get_more = (LinearLayout) ResourceUtils.findViewByName(context, "linearLayout_get_more_now", bottom);
            TextView text_get_more = (TextView) ResourceUtils.findViewByName(context, "textView_get_more", bottom);
            layout_get_more.setVisibility(View.VISIBLE);
            text_get_more.setVisibility(View.GONE);
        }

    }

    @Override
    public void onListDetached(ListView list) {
        View bottom = this.getFooterView(list);
        if (bottom != null) {
            LinearLayout layout_get_more = (LinearLayout) ResourceUtils.findViewByName(context, "linearLayout_get_more_now", bottom);
            TextView text_get_more = (TextView) ResourceUtils.findViewByName(context, "textView_get_more", bottom);
            layout_get_more.setVisibility(View.GONE);
            text_get_more.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public View getFooterView(ListView list) {
        // When there are no more children than headers, no data row is on screen, so there is no
        // footer to return.
        if (list.getHeaderViewsCount() >= list.getChildCount()) {
            return null;
        }
        // Takes the last visible child as a `LinearLayout`. It returns the "more" view of the
        // first visible `BuckedEntryLayout` inside it whose "more" view is itself visible.
        LinearLayout layout = (LinearLayout) list.getChildAt(list.getChildCount() - 1);
        View bottom = null;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof BuckedEntryLayout && ((BuckedEntryLayout) layout
                    .getChildAt(i)).getVisibility() == View.VISIBLE) {
                bottom = ResourceUtils.findViewByName(context, "more", (BuckedEntryLayout) layout.getChildAt(i));
                if (bottom.getVisibility() == View.VISIBLE) {
                    return bottom;
                }
            }
        }
        return null;
    }

    public void setViewClickListener(SubscribeActionListener listener) {
        this.viewClickListener = listener;
    }

    public void setUrl(String url) {
        // Used only by article cells, which bind with it for type 9.
        this.url = url;
    }
    /**
     * Set once in the constructor and applied to type 3 topic items.
     */
    private int coverHeight;


    public void setCategory(SubCenterCategory category){
        // Copied onto every holder during binding.
        this.category = category;
    }

    public SubCenterCategory getCategory(){
        return category;
    }
}
