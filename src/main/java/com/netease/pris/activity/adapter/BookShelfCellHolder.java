/*
 * Holds the child views of one shelf grid cell and fills them from a BookGroupNode. bindViews must
 * run once on each inflated view before bindItem. It sizes the cell from the owner's coverWidth,
 * coverHeight and itemHeight plus margin dimensions, looks up the child views, and tags the
 * download bar and the continue-play view with this holder. bindItem sets the visibility of the
 * guide, the download bar and the top tip, then hands off to bindGroup or bindBook. Books take
 * their read progress from the current user's stored BookLayout when it holds usable values, and
 * from the Book otherwise.
 */
package com.netease.pris.activity.adapter;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.atom.data.Book;
import com.netease.pris.atom.data.Group;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.cache.BookDao;
import com.netease.pris.fragments.widgets.BookGroupNode;
import com.netease.pris.fragments.widgets.HomeGroupItem;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class BookShelfCellHolder {
    /**
     * Grid adapter whose context, cover sizes, itemHeight and currentBookId are read while
     * binding; it is also the click listener of the download bar.
     */
    final BookShelfGridAdapter owner;

    BookShelfCellHolder(BookShelfGridAdapter owner) {
        this.owner = owner;
    }

    /**
     * Node shown by this cell; bindItem does not assign it itself.
     */
    BookGroupNode item;

    LinearLayout rootLayout;
    RelativeLayout cellLayout;

    View guideView;
    ImageView tagImage;
    View continuePlayView;
    // text
    TextView titleText;
    TextView progressText;
    TextView updateCountText;

    View promptLocationView;

    ImageView tipsTopImage;

    RelativeLayout singleLayout;

    RelativeLayout groupOneLayout;
    RelativeLayout groupTwoLayout;
    RelativeLayout groupThreeLayout;
    RelativeLayout groupFourLayout;

    /**
     * The four group cover slots, in order; bindGroupCovers fills them by index.
     */
    List<RelativeLayout> groupLayouts;

    HomeGroupItem groupItem;

    ProgressBar downloadProgress;
    View placeholderView;

    public void bindViews(View convertView) {
        cellLayout = (RelativeLayout) convertView.findViewById(R.id.rl_cell);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cellLayout.getLayoutParams();
        // The cast needs rl_cell to sit inside a LinearLayout. Example: a coverWidth of 200 with
        // left and right margins of 10 and 12 px gives a cell 222 px wide; the height is built the
        // same way from coverHeight and the top and bottom margins.
        layoutParams.width = owner.coverWidth + owner.context.getResources().getDimensionPixelSize(R.dimen.book_shelf_grid_item_cover_margin_left)
                + owner.context.getResources().getDimensionPixelSize(R.dimen.book_shelf_grid_item_cover_margin_right);
        layoutParams.height = owner.coverHeight + owner.context.getResources().getDimensionPixelSize(R.dimen.book_shelf_grid_item_cover_margin_top)
                + owner.context.getResources().getDimensionPixelSize(R.dimen.book_shelf_grid_item_cover_margin_bottom);
        cellLayout.setLayoutParams(layoutParams);

        rootLayout = (LinearLayout) convertView.findViewById(R.id.ll_root);
        tagImage = (ImageView) convertView.findViewById(R.id.iv_tag);
        guideView = convertView.findViewById(R.id.view_guide);

        // The root gets AbsListView params of the cell's width and the owner's itemHeight,
        // truncated to int, because it is placed directly in the grid.
        AbsListView.LayoutParams rootLayoutParams = new AbsListView.LayoutParams(layoutParams.width, (int) owner.itemHeight);
        rootLayout.setLayoutParams(rootLayoutParams);

        promptLocationView = convertView.findViewById(R.id.view_prompt_location);
        this.titleText = (TextView) convertView.findViewById(R.id.tv_title);
        tipsTopImage = (ImageView) convertView.findViewById(R.id.iv_tips_top);
        this.progressText = (TextView) convertView.findViewById(R.id.tv_progress_info);

        singleLayout = (RelativeLayout) convertView.findViewById(R.id.linearLayout_single);
        groupItem = (HomeGroupItem) convertView.findViewById(R.id.linearLayout_group);

        groupOneLayout = (RelativeLayout) convertView.findViewById(R.id.layout_group_one);
        groupTwoLayout = (RelativeLayout) convertView.findViewById(R.id.layout_group_two);
        groupThreeLayout = (RelativeLayout) convertView.findViewById(R.id.layout_group_three);
        groupFourLayout = (RelativeLayout) convertView.findViewById(R.id.layout_group_four);

        updateCountText = (TextView) convertView.findViewById(R.id.tv_update_count);

        // The bar is looked up inside singleLayout; the holder tag lets the owner's click handler
        // map a tap back to this cell.
        this.downloadProgress = (ProgressBar) singleLayout.findViewById(R.id.download_progress);
        this.downloadProgress.setOnClickListener(owner);
        this.downloadProgress.setTag(this);

        RelativeLayout[] groupLayoutArr = {groupOneLayout, groupTwoLayout, groupThreeLayout, groupFourLayout};
        this.groupLayouts = new ArrayList<RelativeLayout>();
        this.groupLayouts.addAll(Arrays.asList(groupLayoutArr));

        // Tagged with this holder so a click handler can find the node from the tapped view.
        continuePlayView = convertView.findViewById(R.id.iv_continue_play);
        continuePlayView.setTag(this);
    }

    public void bindItem(BookGroupNode item, int position) {
        if (null != item) {
            // The guide can only appear on position 0, and only until the shelf has been operated.
            if (0 == position) {
                if (AppPrefs.hasOperatedShelfBook()) {
                    this.guideView.setVisibility(View.GONE);
                } else {
                    this.guideView.setVisibility(View.VISIBLE);
                }
            } else {
                this.guideView.setVisibility(View.GONE);
            }

            // The bar stays visible only when its tag equals the owner's currentBookId. After
            // bindViews the tag is this holder, which never equals a string, so the bar starts
            // hidden until something retags it with the current book id.
            if (null != this.downloadProgress &&
                    !owner.currentBookId.equals(this.downloadProgress.getTag())) {
                this.downloadProgress.setVisibility(View.GONE);
            } else {
                this.downloadProgress.setVisibility(View.VISIBLE);
            }

            // zone type 1: stuck to top, 0: common
            if (item.getZoneType() == 1) {
                showItemState(item);
                this.tipsTopImage.setVisibility(View.VISIBLE);
            } else if (item.getZoneType() == 0) {
                showItemState(item);
                this.tipsTopImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The corner icon is set first; the recommend icon is applied afterwards, to the same
     * tagImage, only when the flag is 1.
     */
    public void bindCover(BookGroupNode node) {
        Book book = (Book) node.getGroupItem();
        BookShelfHelper.updateCornerIcon(book, tagImage);
        if (book.getIsRecommendBook() == 1) {
            BookShelfHelper.updateRecommendIcon(book, tagImage);
        }
        BookShelfHelper.bindBookView(this.singleLayout, book, false, false, true);
    }


    /**
     * Every slot is hidden first, so a recycled cell never shows covers from a larger group bound
     * earlier. Only the first four children are shown: with 6 children slots 0 to 3 show and
     * children 4 and 5 are skipped; with 2 children slots 2 and 3 stay hidden. Every child is cast
     * to Book, so all children must be books.
     */
    public void bindGroupCovers(BookGroupNode groupNode) {
        List<BookGroupNode> childs = groupNode.getChildNodes();
        for (RelativeLayout l : this.groupLayouts) {
            l.setVisibility(View.GONE);
        }
        if (null == childs) {
            return;
        }

        for (int i = 0; i < childs.size(); i++) {
            BookGroupNode node = childs.get(i);
            Book book = (Book) node.getGroupItem();
            if (i <= 3) {
                View child = this.groupLayouts.get(i);
                child.setVisibility(View.VISIBLE);
                BookShelfHelper.bindBookView(child, book, false, true, true);
            }
        }
    }

    private void showItemState(BookGroupNode item) {
        if (item.isGroup()) {
            bindGroup(item);
        } else {
            bindBook(item);
        }
    }

    /**
     * A group hides the single-book layout and the update badge, and shows the group name and its
     * child count as "共N本".
     */
    public void bindGroup(BookGroupNode item) {
        this.singleLayout.setVisibility(View.GONE);
        this.groupItem.setVisibility(View.VISIBLE);
        this.progressText.setVisibility(View.VISIBLE);
        this.updateCountText.setVisibility(View.INVISIBLE);
        this.tagImage.setVisibility(View.INVISIBLE);

        Group group = (Group) item.getGroupItem();
        this.titleText.setText("" + group.getGroup());
        this.progressText.setText("共" + group.getChildCount() + "本");

        bindGroupCovers(item);
    }

    /**
     * Branches first on the large type "monthly", then on small types -1, 0, 1 and 2. Any other
     * small type leaves the title and text from an earlier bind but still binds the cover and the
     * continue-play button.
     */
    public void bindBook(BookGroupNode item) {
        this.singleLayout.setVisibility(View.VISIBLE);
        this.groupItem.setVisibility(View.GONE);
        this.progressText.setVisibility(View.VISIBLE);

        Book book = (Book) item.getGroupItem();
        if ("monthly".equals(book.getBookLargeType())) {
            this.updateCountText.setVisibility(View.INVISIBLE);
            this.titleText.setText("" + book.getTitle());
            this.progressText.setText("共" + book.getBaoyueCount() + "本");
        } else if (book.getBookSmallType() == -1) {
            this.updateCountText.setVisibility(View.INVISIBLE);
            this.titleText.setText("" + book.getTitle());
            bindReadProgress(book);
        } else if (book.getBookSmallType() == 0) {
            titleText.setText("" + book.getTitle());
            // The badge needs a server update time later than the local one and a count above 0; 7
            // shows "7", and 150 shows "99+".
            boolean hasUpdate = (book.getUpdateTime() > book.getLocalUpdateTime());
            if (hasUpdate) {
                int updataCount = book.getmUpdateCount();
                if (updataCount > 0) {
                    updateCountText.setText(updataCount > 99 ? "99+" : ("" + updataCount));
                    updateCountText.setVisibility(View.VISIBLE);
                } else {
                    updateCountText.setVisibility(View.INVISIBLE);
                }
            } else {
                updateCountText.setVisibility(View.INVISIBLE);
            }
            BookLayout bl = BookDao.findBookRecord(owner.context, ServiceFacade.getInstance().getUserName(), book.getId());
            int readCount = 0;
            if (bl != null) {
                // A startPage above 0 counts as startPage + 1 read, so 4 gives 5. A startPage of
                // 0, or no record at all, falls back to the book's read count, and a read count of
                // 0 shows the not-read text.
                readCount = bl.startPage > 0 ? bl.startPage + 1 : book.getmReadCount();
            } else {
                readCount = book.getmReadCount();
            }
            int notReadCount = book.getmTotalCount() - readCount > 0 ? book.getmTotalCount() - readCount : 0;
            if (readCount == 0) {
                progressText.setText(owner.context.getString(R.string.book_has_not_read));
            } else {
                progressText.setText(owner.context.getString(R.string.book_has_read_count, readCount));
            }
        } else if (book.getBookSmallType() == 1) {
            this.updateCountText.setVisibility(View.INVISIBLE);
            this.titleText.setText("" + book.getTitle());
            bindReadProgress(book);
        } else if (book.getBookSmallType() == 2) {
            this.updateCountText.setVisibility(View.INVISIBLE);
            this.titleText.setText("" + book.getTitle());
            bindReadProgress(book);
        }
        bindCover(item);

        // The record is looked up again; the continue-play view shows only when its columnCount is
        // 1.
        BookLayout bl = BookDao.findBookRecord(owner.context, ServiceFacade.getInstance().getUserName(), book.getId());
        continuePlayView.setVisibility(bl != null && bl.columnCount == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * The stored spacing is used when it is positive, otherwise the book's total percent. The
     * value is multiplied by 100 for display, so 0.256 formats as "25.6%", while 0 or below shows
     * "未读".
     */
    public void bindReadProgress(Book book) {
        BookLayout bl = BookDao.findBookRecord(owner.context, ServiceFacade.getInstance().getUserName(), book.getId());
        float weight;
        if (bl != null && bl.spacing > 0) {
            weight = bl.spacing;
        } else {
            weight = (float) book.getTotalPercent();
        }
        String preText = owner.context.getString(R.string.shelf_book_item_read_process, String.format("%.1f%%", weight * 100));
        progressText.setText(weight <= 0 ? "未读" : preText);
    }
}
