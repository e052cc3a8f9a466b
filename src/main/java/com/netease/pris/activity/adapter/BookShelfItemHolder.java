/*
 * Holds the child views of one shelf list row and fills them from a BookGroupNode for
 * BookShelfAdapter. bindViews runs once on each inflated row. It looks up the views, makes the
 * adapter the download bar's click listener, and tags the bar and the speech button with this
 * holder, so that the adapter's handlers can find the row's node. bindItem sets the visibility of
 * the guide, the download bar and the top tip, then hands off to bindGroup or bindBook. Those two
 * fill the title, the author or chapter line, the progress text, the badges and the covers, taking
 * progress from the current user's stored BookLayout when it is usable and from the Book
 * otherwise.
 */
package com.netease.pris.activity.adapter;

import android.view.View;
import android.widget.ImageView;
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
import com.netease.pris.util.DateUtils;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class BookShelfItemHolder {
    /**
     * Adapter whose context and currentBookId are read while binding; it is also the click
     * listener of the download bar.
     */
    final BookShelfAdapter owner;

    BookShelfItemHolder(BookShelfAdapter owner) {
        this.owner = owner;
    }

    /**
     * Assigned by the adapter's getView before bindItem; the click and progress handlers read it
     * to identify the row's node.
     */
    BookGroupNode item;
    ImageView newRemindImage;
    View guideView;
    ImageView tagImage;
    View speechPlayView;
    // text
    TextView titleText;
    TextView authorText;
    TextView progressText;

    View fattenReadView;

    ImageView tipsTopImage;

    RelativeLayout singleLayout;

    RelativeLayout groupOneLayout;
    RelativeLayout groupTwoLayout;
    RelativeLayout groupThreeLayout;
    RelativeLayout groupFourLayout;

    List<RelativeLayout> groupLayouts;

    HomeGroupItem groupItem;

    ProgressBar downloadProgress;
    /**
     * Row root, assigned by getView on every bind; nothing in this class reads it.
     */
    View placeholderView;

    public void bindViews(View convertView) {
        guideView = convertView.findViewById(R.id.iv_guide);
        tagImage = (ImageView) convertView.findViewById(R.id.iv_tag);
        this.titleText = (TextView) convertView.findViewById(R.id.tv_title);
        this.authorText = (TextView) convertView.findViewById(R.id.author_or_newchapter);
        this.progressText = (TextView) convertView.findViewById(R.id.tv_progress_info);
        this.fattenReadView = convertView.findViewById(R.id.view_fatten_read);
        tipsTopImage = (ImageView) convertView.findViewById(R.id.iv_tips_top);
        newRemindImage = (ImageView) convertView.findViewById(R.id.iv_new_remind);
        singleLayout = (RelativeLayout) convertView.findViewById(R.id.linearLayout_single);
        groupItem = (HomeGroupItem) convertView.findViewById(R.id.linearLayout_group);

        groupOneLayout = (RelativeLayout) convertView.findViewById(R.id.layout_group_one);
        groupTwoLayout = (RelativeLayout) convertView.findViewById(R.id.layout_group_two);
        groupThreeLayout = (RelativeLayout) convertView.findViewById(R.id.layout_group_three);
        groupFourLayout = (RelativeLayout) convertView.findViewById(R.id.layout_group_four);

        // The bar is looked up inside singleLayout and tagged with this holder. The adapter's
        // download path later retags it with a book id, and bindItem compares that tag with
        // currentBookId.
        this.downloadProgress = (ProgressBar) singleLayout.findViewById(R.id.download_progress);
        this.downloadProgress.setOnClickListener(owner);
        this.downloadProgress.setTag(this);

        RelativeLayout[] groupLayoutArr = {groupOneLayout, groupTwoLayout, groupThreeLayout, groupFourLayout};
        this.groupLayouts = new ArrayList<RelativeLayout>();
        this.groupLayouts.addAll(Arrays.asList(groupLayoutArr));

        // Tagged with this holder; the adapter's onClick tells it apart from the row by its view
        // id.
        speechPlayView = convertView.findViewById(R.id.iv_book_speech_continue_play);
        speechPlayView.setTag(this);
    }

    public void bindItem(BookGroupNode item, int position) {
        if (null != item) {
            // The guide appears only on position 0 and only until the first operation; the adapter
            // then calls notifyDataSetChanged, and the rebind hides it.
            if (0 == position) {
                if (AppPrefs.hasOperatedShelfBook()) {
                    this.guideView.setVisibility(View.GONE);
                } else {
                    this.guideView.setVisibility(View.VISIBLE);
                }
            } else {
                this.guideView.setVisibility(View.GONE);
            }

            // A fresh bar's tag is this holder, which never equals the id string, so it is hidden.
            // It shows only on a bar the adapter has tagged with the id now held in currentBookId.
            if (null != this.downloadProgress &&
                    !owner.currentBookId.equals(this.downloadProgress.getTag())) {
                this.downloadProgress.setVisibility(View.GONE);
            } else {
                this.downloadProgress.setVisibility(View.VISIBLE);
            }

            // zone type 1: stuck to top, 0: common
            if (item.getZoneType() == 1) {
                fattenReadView.setVisibility(View.GONE);
                showItemState(item);
                this.tipsTopImage.setVisibility(View.VISIBLE);
            } else if (item.getZoneType() == 0) {
                fattenReadView.setVisibility(View.GONE);
                showItemState(item);
                this.tipsTopImage.setVisibility(View.INVISIBLE);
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
     * Every slot is hidden first, so a recycled row never shows covers from a larger group bound
     * earlier. Only the first four children are shown: 6 children fill slots 0 to 3 and skip
     * children 4 and 5. Every child is cast to Book.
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
     * A group hides the progress line, puts "共N本" into the author line and hides the speech
     * button.
     */
    public void bindGroup(BookGroupNode item) {
        this.progressText.setVisibility(View.GONE);
        this.singleLayout.setVisibility(View.GONE);
        this.newRemindImage.setVisibility(View.GONE);
        this.groupItem.setVisibility(View.VISIBLE);
        this.tagImage.setVisibility(View.INVISIBLE);

        Group group = (Group) item.getGroupItem();
        this.titleText.setText("" + group.getGroup());
        this.authorText.setText("共" + group.getChildCount() + "本");
        speechPlayView.setVisibility(View.GONE);
        bindGroupCovers(item);
    }

    /**
     * Branches first on the large type "monthly", then on small types -1, 0, 1 and 2. Any other
     * small type leaves the texts from an earlier bind but still binds the cover and the speech
     * button.
     */
    public void bindBook(BookGroupNode item) {
        this.singleLayout.setVisibility(View.VISIBLE);
        this.groupItem.setVisibility(View.GONE);
        this.progressText.setVisibility(View.VISIBLE);


        Book book = (Book) item.getGroupItem();
        // For a monthly book the author line holds the package count, and the progress line shows
        // the remaining days, computed by DateUtils.toRemainDays from getRemain, or the expired
        // text.
        if ("monthly".equals(book.getBookLargeType())) {
            this.newRemindImage.setVisibility(View.GONE);
            this.titleText.setText("" + book.getTitle());
            this.authorText.setText("共" + book.getBaoyueCount() + "本");
            if (book != null) {
                if (!book.isExpired()) {
                    this.progressText.setText(owner.context.getString(R.string.my_all_book_baoyue_expire_time,
                            DateUtils.toRemainDays(book.getRemain())));
                } else {
                    this.progressText.setText(owner.context.getResources().getString(R.string.shelf_baoyue_expired));
                }
            } else {
                this.progressText.setText(owner.context.getResources().getString(R.string.shelf_baoyue_expired));
            }
        } else if (book.getBookSmallType() == -1) {
            this.newRemindImage.setVisibility(View.GONE);
            this.titleText.setText("" + book.getTitle());
            this.authorText.setText("");
            bindReadProgress(book);
        } else if (book.getBookSmallType() == 0) {
            titleText.setText("" + book.getTitle());
            // The new-chapter mark needs a server update time later than the local one and an
            // update count above 0.
            boolean hasUpdate = (book.getUpdateTime() > book.getLocalUpdateTime());
            if (hasUpdate
                    && book.getmUpdateCount() > 0) {
                newRemindImage.setVisibility(View.VISIBLE);
            } else {
                newRemindImage.setVisibility(View.GONE);
            }
            BookLayout bl = BookDao.findBookRecord(owner.context, ServiceFacade.getInstance().getUserName(), book.getId());
            int readCount = 0;
            // Example: with a total of 20 and a stored startPage of 4, read is 5 and not read is
            // 15. Not read is clamped at 0, so a total of 20 with 25 read gives 0.
            if (bl != null) {
                readCount = bl.startPage > 0 ? bl.startPage + 1 : book.getmReadCount();
            } else {
                readCount = book.getmReadCount();
            }
            int notReadCount = book.getmTotalCount() - readCount > 0 ? book.getmTotalCount() - readCount : 0;
            if (readCount == 0) {
                progressText.setText(owner.context.getString(R.string.book_has_not_read_count, notReadCount));
            } else {
                progressText.setText(owner.context.getString(R.string.book_has_read_and_not_count, readCount, notReadCount));
            }
            // For integrity 3 the latest update title replaces the author, and an empty string is
            // shown when that title is null.
            if (book.getIntegrity() == 3) {
                authorText.setText("" + (book.getmUpdateTitle() != null ? book.getmUpdateTitle() : ""));
            } else {
                authorText.setText("" + book.getBookAuthor());
            }
        } else if (book.getBookSmallType() == 1) {
            this.newRemindImage.setVisibility(View.GONE);
            this.titleText.setText("" + book.getTitle());
            this.authorText.setText("" + book.getBookAuthor());
            bindReadProgress(book);
        } else if (book.getBookSmallType() == 2) {
            this.newRemindImage.setVisibility(View.GONE);
            this.titleText.setText("" + book.getTitle());
            this.authorText.setText("");
            bindReadProgress(book);
        }
        bindCover(item);

        // The speech button shows only when the stored record's columnCount is 1.
        BookLayout bl = BookDao.findBookRecord(owner.context, ServiceFacade.getInstance().getUserName(), book.getId());
        speechPlayView.setVisibility(bl != null && bl.columnCount == 1 ? View.VISIBLE : View.GONE);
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
