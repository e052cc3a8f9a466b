/*
 * Turns a list of BookGroupNode entries into a three-column shelf grid. The constructor sizes each
 * cell from the screen width. getView reuses recycled views through a BookShelfCellHolder kept in
 * each view's tag. The adapter is the click and long-click listener for every cell: a tap opens
 * the group dialog, a package detail screen or the book and play callbacks, and a long press opens
 * the operation popup, which can hand an item back to the fragment or start and pause downloads.
 * showProgress and hideProgress later update one cell's progress bar, matched by book id.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.netease.b.subscribe.BookTagHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.activity.BaoyuePackageDetailActivity;
import com.netease.pris.activity.view.BookGroupDialog;
import com.netease.pris.activity.view.BookGroupMode;
import com.netease.pris.activity.view.OperateListener;
import com.netease.pris.activity.view.OperatePopupWindow;
import com.netease.pris.atom.data.Book;
import com.netease.pris.book.manager.DownloadState;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.DownloadItem;
import com.netease.pris.cache.BookDao;
import com.netease.pris.fragments.BookClickListener;
import com.netease.pris.fragments.PlayClickListener;
import com.netease.pris.fragments.ShelfFragment;
import com.netease.pris.fragments.ShelfManager;
import com.netease.pris.fragments.widgets.BookGroupNode;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.pris.image.ClickGuard;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.font.FontLoader;
import com.netease.pris.font.FontManager;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;

import java.util.LinkedList;
import java.util.List;

public class BookShelfGridAdapter extends BaseAdapter implements View.OnClickListener,
        View.OnLongClickListener {

    Context context;

    private LayoutInflater inflater;

    /**
     * Popup opened on long press; when it is null, long presses are consumed and do nothing else.
     */
    OperatePopupWindow menuDialog;

    ShelfFragment shelfFragment;

    private BookGroupDialog dialog;

    /**
     * One third of the width left after all paddings and margins; see the constructor for a worked
     * example.
     */
    int coverWidth;

    /**
     * Set equal to coverSize, the cover width scaled by the book cell ratio.
     */
    int coverHeight;

    private List<BookGroupNode> items;

    private int coverSize;

    /**
     * Built once in initAnimation and played by hideProgress when it is asked to animate.
     */
    private AlphaAnimation fadeAnimation = null;

    /**
     * Id of the book last chosen for a download from the popup; empty until the first one.
     */
    String currentBookId = "";

    /**
     * Progress bar of the cell whose download was last toggled from the popup.
     */
    ProgressBar progressBar;

    /**
     * List supplied through setDownloadIds; each queued download id is appended to it, and nothing
     * is recorded while it is null.
     */
    LinkedList<Integer> downloadIds;

    private BookClickListener clickListener;

    private PlayClickListener playListener;

    /**
     * Full pixel height of one grid cell, summed in the constructor.
     */
    float itemHeight;

    public BookShelfGridAdapter(Context context, OperatePopupWindow menuDialog,
            ShelfFragment shelfFragment) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.menuDialog = menuDialog;
        // Index 0 of the screen size is used as the width.
        int screenWidth = DeviceUtils.getScreenSize(this.context)[0];
        int margin = this.context.getResources().getDimensionPixelSize(
                R.dimen.home_list_info_item_cell_margin);
        // Horizontal space not available to covers: both item paddings, the left and right cover
        // margins for each of the three columns, and the cell margin on both sides.
        int totalPadding = this.context.getResources().getDimensionPixelSize(
                R.dimen.home_list_book_item_left_padding)
                + this.context.getResources().getDimensionPixelSize(
                        R.dimen.home_list_book_item_right_padding)
                + this.context.getResources().getDimensionPixelSize(
                        R.dimen.book_shelf_grid_item_cover_margin_left) * 3
                + this.context.getResources().getDimensionPixelSize(
                        R.dimen.book_shelf_grid_item_cover_margin_right) * 3 + margin * 2;
        // Integer division drops any remainder; for example, a 1080 px screen with 180 px of
        // padding gives (1080 - 180) / 3 = 300 px per cover.
        coverWidth = (screenWidth - totalPadding) / 3;
        // The height follows the width through the cell ratio and is truncated to int; with a
        // ratio of 1.4, a 300 px cover becomes 420 px tall.
        coverSize = (int) (coverWidth * BookTagHelper.getBookCellRatio());
        this.shelfFragment = shelfFragment;
        initAnimation();
        Resources resources = context.getResources();
        coverHeight = coverSize;
        // The cell height is the sum of the cover, its top and bottom margins, two lines of title
        // text and the spacing below the title block.
        itemHeight = coverSize
                + resources.getDimensionPixelSize(R.dimen.book_shelf_grid_item_cover_margin_top)
                + resources.getDimensionPixelSize(R.dimen.book_shelf_grid_item_cover_margin_bottom)
                + measureTextHeight(resources
                        .getDimension(R.dimen.book_shelf_grid_item_bottom_tv_title_textsize)) * 2
                + resources.getDimensionPixelSize(R.dimen.book_shelf_grid_item_bottom_last_layout_margin_top)
                + resources.getDimensionPixelSize(R.dimen.book_shelf_grid_book_info_margin_bottom);
        // The last row is as tall as the progress text line plus its margin, or the tips area,
        // whichever is larger; for example, 30 px against 36 px gives 36 px.
        float tempHeight = measureTextHeight(resources
                .getDimension(R.dimen.book_shelf_grid_item_bottom_tv_progress_info_textsize))
                + resources.getDimensionPixelSize(R.dimen.book_shelf_grid_item_bottom_last_textview_margin_top);
        int tempHeight2 = resources.getDimensionPixelSize(R.dimen.book_shelf_grid_item_tips_top_height);
        tempHeight = tempHeight > tempHeight2 ? tempHeight : tempHeight2;

        itemHeight += tempHeight;
    }

    /**
     * Measures one line as font metrics bottom minus top, which includes the room beyond ascent
     * and descent. The Paint is new on each call and uses the default typeface.
     */
    private float measureTextHeight(float textsize) {
        Paint paint = new Paint();
        paint.setTextSize(textsize);
        float result = 0;
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        result = fontMetrics.bottom - fontMetrics.top;
        return result;
    }

    private void initAnimation() {
        // Fades from fully opaque to fully transparent over 200 ms.
        fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setDuration(200);
    }

    public void setDialog(BookGroupDialog dialog) {
        this.dialog = dialog;
    }

    public void setItems(List<BookGroupNode> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // Returns 0 while items is null or empty, so the grid can be attached before setItems is
        // called.
        int result = 0;
        if (items != null && items.size() > 0) {
            result = items.size();
        }
        return result;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookShelfCellHolder holder = null;
        // A fresh cell is inflated and its holder is stored in the tag; onClick, onLongClick and
        // findHolder all read the holder back from there.
        if (convertView == null) {
            holder = new BookShelfCellHolder(this);
            convertView = inflater.inflate(R.layout.item_grid_book_shelf, parent, false);
            holder.bindViews(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled cell gets the current typeface again, in case the font changed after the
            // cell was created.
            FontLoader.applyTypeface(convertView, FontManager.getInstance().getTypeface());
            holder = (BookShelfCellHolder) convertView.getTag();
        }
        // Listeners are set on every bind, so they hold whether the view is new or recycled.
        convertView.setOnLongClickListener(this);
        convertView.setOnClickListener(this);
        // The continue-play button also goes to onClick, which tells it apart by the id
        // R.id.iv_continue_play.
        holder.continuePlayView.setOnClickListener(this);
        BookGroupNode item = items.get(position);
        holder.item = item;
        holder.placeholderView = convertView;
        // The holder is pointed at this position's node and root view before bindItem fills in the
        // cell.
        holder.bindItem(item, position);
        return convertView;
    }

    @Override
    public boolean onLongClick(View v) {

        // While the shelf is refreshing, only a toast is shown.
        if (ShelfFragment.isRefreshing) {
            ToastUtils.showToast(context, R.string.shelf_is_refresh);
            return true;
        }

        Object obj = v.getTag();
        if (obj == null)
            return true;
        if (obj instanceof BookShelfCellHolder) {
            final BookShelfCellHolder holder = (BookShelfCellHolder) obj;

            // Nodes with zone type 2 get no popup.
            if (holder.item != null && holder.item.getZoneType() != 2) {
                // A popup that is already showing is not reopened.
                if (menuDialog != null && !menuDialog.isShowing()) {
                    menuDialog.setItem(holder.item);
                    // A new listener is made on each long press and captures this holder, so popup
                    // choices act on the cell that was pressed.
                    menuDialog.setListener(new OperateListener() {
                        @Override
                        public void onOperate(DownloadItem item, BookGroupNode baseNode) {
                            int index = item.getIndex();
                            switch (index) {
                            // Choice 2 closes the popup and passes the node to the fragment.
                            case 2:
                                menuDialog.dismiss();
                                shelfFragment.onItemOperated(baseNode);
                                break;
                            // Choice 5 toggles the download of this cell's book.
                            case 5:
                                progressBar = holder.downloadProgress;
                                Book book = (Book) holder.item.getGroupItem();
                                String bookId = book.getId();
                                currentBookId = bookId;
                                if (holder.downloadProgress != null) {
                                    holder.downloadProgress.setTag(bookId);
                                }
                                // A value of -1 means no task is cached for this book.
                                int downloadTaskId = PrisTaskManager.getInstance().getCachedTaskId(
                                        bookId);
                                // a running task is paused instead of starting a new download
                                if (downloadTaskId != -1
                                        && item.getOwner() != DownloadState.NEED_DOWNLOAD) {
                                    PrisTaskManager.getInstance().cancelTask(downloadTaskId);
                                    // The cached id is removed only once the task has stopped
                                    // running; a task still running keeps its entry.
                                    if (!PrisTaskManager.getInstance().isTaskRunning(
                                            downloadTaskId)) {
                                        PrisTaskManager.getInstance().removeCachedTask(bookId);
                                    }
                                } else {
                                    // For source type 7, BookShelfHelper.openCmccBook is tried
                                    // first, and a true result ends the handling there.
                                    if (book.getSourceType() == 7) {
                                        if (BookShelfHelper.openCmccBook(context,
                                                book.getSubscribe())) {
                                            return;
                                        }
                                    }

                                    BookLayout bookRecord = BookDao.findBookRecord(context,
                                            ServiceFacade.getInstance().getUserName(), bookId);
                                    // A download starts only when there is no layout record for
                                    // this user and book, or when the record's marginTop is not 1.
                                    if (bookRecord == null || bookRecord.marginTop != 1)
                                    {
                                        // The bar appears at 5 right away, before any stored
                                        // progress is applied.
                                        holder.downloadProgress.setVisibility(View.VISIBLE);
                                        holder.downloadProgress.setProgress(5);
                                        ToastUtils.showToast(context,
                                                R.string.shelf_book_start_download);
                                        ActionTracker.logEvent(4227,
                                                bookId, book.getBookSmallType() == 0 ? "1" : "0",
                                                "MainPage_Book");
                                        ActionTracker.logEvent(
                                                4168,
                                                bookId,
                                                "Bookicon");

                                        ShelfManager.postSetFlagEvent(true);
                                        // The queued download's id is appended to downloadIds when
                                        // that list has been supplied.
                                        int downloadId = PrisTaskManager.getInstance()
                                                .queueShelfBookDownload(book.getSubscribe());

                                        if (downloadIds != null)
                                            downloadIds.add(downloadId);
                                        if (bookRecord == null) {
                                            holder.downloadProgress.setVisibility(View.VISIBLE);
                                            ToastUtils.showToast(context,
                                                    R.string.shelf_book_start_download);
                                        } else {
                                            // The stored weight becomes the bar value. 0 and 100
                                            // are replaced by 5, positive values are shown as they
                                            // are, and -5 to -99 are shown negated (for example,
                                            // -40 shows 40). Values from -4 to -1 match neither
                                            // branch, so the bar stays at 5.
                                            if (bookRecord.weight == 0
                                                    || bookRecord.weight == 100) {
                                                bookRecord.weight = 5;
                                            }
                                            if (bookRecord.weight > 0) {
                                                holder.downloadProgress
                                                        .setProgress((int) bookRecord.weight);
                                            } else if (bookRecord.weight <= -5
                                                    && bookRecord.weight > -100) {
                                                holder.downloadProgress
                                                        .setProgress((int) bookRecord.weight * (-1));
                                            }
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                            }
                        }

                    });
                    menuDialog.show(true);
                    // The first long press ever sets the preference and redraws every cell once.
                    if (!AppPrefs.hasOperatedShelfBook()) {
                        AppPrefs.setShelfBookOperated(true);
                        notifyDataSetChanged();
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickGuard reports as too fast are dropped.
        if (ClickGuard.isFastClick(v))
            return;
        Object obj = v.getTag();
        if (obj == null)
            return;
        if (obj instanceof BookShelfCellHolder) {
            BookShelfCellHolder holder = (BookShelfCellHolder) obj;
            int id = v.getId();
            if (holder.item != null) {
                // Zone type 1 records an extra statistic before the usual handling.
                if (holder.item.getZoneType() == 1) {
                    EventTracker.trackStickClick();
                }
                if (holder.item.isGroup()) {
                    // group
                    EventTracker.trackMbGroupClick();
                    // Groups open in the group dialog in Common mode, but only if a dialog was
                    // set.
                    if (dialog != null) {
                        dialog.bindGroup(holder.item, BookGroupMode.Common);
                        dialog.show();
                    }
                } else {
                    // book
                    EventTracker.trackMbBookClick();
                    Book book = (Book) holder.item.getGroupItem();

                    String largeType = book.getBookLargeType();
                    // Books with the large type "monthly" go straight to the package detail screen
                    // by id, skipping both listeners.
                    if ("monthly".equals(largeType)) {
                        BaoyuePackageDetailActivity.start(context, book.getId());
                    } else {
                        // The continue-play button goes to playListener and any other view goes to
                        // clickListener; both receive a new View that is not attached, not the
                        // tapped view.
                        if (id == R.id.iv_continue_play) {
                            if (playListener != null) {
                                playListener.onPlayClick(holder.item, new View(context));
                            }
                        } else {
                            if (clickListener != null) {
                                clickListener.onBookClick(holder.item, new View(context));
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * The view must be a cell root that carries a holder. Nothing changes unless that cell shows a
     * book whose id equals subscribe, so a cell recycled for another book is left alone.
     */
    public void hideProgress(View view, String subscribe, boolean isAnimate) {
        BookShelfCellHolder holder = findHolder(view);
        if (holder == null || holder.item.isGroup())
            return;
        Book book = (Book) holder.item.getGroupItem();
        if (book.getId().equals(subscribe)) {
            // With animation, the bar is hidden and the fade then plays on it; without animation,
            // its progress is also reset to 0.
            if (isAnimate) {

                holder.downloadProgress.setVisibility(View.GONE);
                holder.downloadProgress.startAnimation(fadeAnimation);
            } else {
                holder.downloadProgress.setVisibility(View.GONE);
                holder.downloadProgress.setProgress(0);
            }
        }
    }

    /**
     * Shows and sets the bar only when the cell's book id matches subscribe, the same check
     * hideProgress makes.
     */
    public void showProgress(View view, String subscribe, int process) {
        BookShelfCellHolder holder = findHolder(view);
        if (holder == null || holder.item.isGroup())
            return;
        Book book = (Book) holder.item.getGroupItem();
        if (book.getId().equals(subscribe)) {
            holder.downloadProgress.setVisibility(View.VISIBLE);
            holder.downloadProgress.setProgress(process);
        }

    }

    /**
     * Returns null for any view whose tag is missing or is not a BookShelfCellHolder.
     */
    private BookShelfCellHolder findHolder(View v) {
        Object obj = v.getTag();
        if (obj == null)
            return null;
        if (obj instanceof BookShelfCellHolder) {
            return (BookShelfCellHolder) obj;
        }
        return null;
    }

    public void setDownloadIds(LinkedList<Integer> downloadIds) {
        this.downloadIds = downloadIds;
    }

    public void setClickListener(BookClickListener listener) {
        clickListener = listener;
    }

    public void setPlayListener(PlayClickListener listener) {
        playListener = listener;
    }
}
