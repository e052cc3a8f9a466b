/*
 * Supplies the rows of a book-shelf list. getView inflates a row or reuses one, binds a
 * BookShelfItemHolder to it and stores that holder as the view's tag. It also registers this
 * adapter as the click and long-click listener of the row and its speech button, and, through the
 * holder, of the download bar. A click opens the group dialog, a monthly package page, or the book
 * or speech callback set by the host. A long click opens the shared operation popup, whose
 * listener either pauses or starts a download, or hands the node to the fragment for grouping.
 * resetProgress and setProgress update the bar of a row for a given book id, and currentBookId,
 * which the holder reads, decides which bar stays visible when rows are rebound.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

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
import com.netease.pris.font.FontLoader;
import com.netease.pris.font.FontManager;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;

import java.util.LinkedList;
import java.util.List;

/**
 * 管理书架Adapter
 */
public class BookShelfAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Stays null until setItems is called; getCount reports 0 rows both for null and for an empty
     * list.
     */
    private List<BookGroupNode> items;

    Context context;
    private LayoutInflater inflater;
    ProgressBar downloadProgress;
    /**
     * Id of the book whose download was last paused or started from the popup;
     * BookShelfItemHolder.bindItem compares it with each bar's tag to decide whether the bar is
     * shown. Starts empty.
     */
    String currentBookId = "";
    /**
     * Operation popup shared by every row; long clicks do nothing while it is null or already
     * showing.
     */
    OperatePopupWindow downloadDialog;
    ShelfFragment shelfFragment;

    /**
     * Optional list supplied by the host; when it is set, the id of each download queued from the
     * popup is appended to it.
     */
    LinkedList<Integer> pendingDownloadIds;
    private BookGroupDialog actionPopup;
    /**
     * Fade played when resetProgress hides a bar with adjustAlpha set.
     */
    private AlphaAnimation fadeOutAnimation = null;

    private BookClickListener clickListener;
    private PlayClickListener speechClickListener;

    public BookShelfAdapter(Context context, OperatePopupWindow downloadDialog, ShelfFragment shelfFragment) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.downloadDialog = downloadDialog;
        this.shelfFragment = shelfFragment;
        initFadeAnimation();
    }

    /**
     * A 200 ms fade from fully opaque to transparent, created once and reused for every row.
     */
    private void initFadeAnimation() {
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(200L);
    }

    public void setActionPopup(BookGroupDialog actionPopup) {
        this.actionPopup = actionPopup;
    }

    public void setItems(List<BookGroupNode> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null && items.size() > 0 ? items.size() : 0;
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

        BookShelfItemHolder itemHolder;
        // A new view gets a holder that looks up its child views once; the holder is kept as the
        // tag so that recycling and the click handlers can reach it.
        if (convertView == null) {
            itemHolder = new BookShelfItemHolder(this);
            convertView = inflater.inflate(R.layout.item_book_shelf, parent, false);
            itemHolder.bindViews(convertView);
            convertView.setTag(itemHolder);
        } else {
            // A recycled row gets the current typeface again, so a font change made after the row
            // was inflated also reaches reused rows.
            FontLoader.applyTypeface(convertView, FontManager.getInstance().getTypeface());
            itemHolder = (BookShelfItemHolder) convertView.getTag();
        }
        // Listeners are set on every bind. The handlers find their row through the holder tag, so
        // one adapter instance serves every row.
        convertView.setOnLongClickListener(this);
        convertView.setOnClickListener(this);

        itemHolder.speechPlayView.setOnClickListener(this);

        BookGroupNode item = items.get(position);
        // Item and placeholderView are reassigned on every bind, so the handlers act on the node
        // that is shown now, not on the one the recycled view held before.
        itemHolder.item = item;
        itemHolder.placeholderView = convertView;
        itemHolder.bindItem(item, position);
        return convertView;
    }

    @Override
    public boolean onLongClick(View v) {
        // While the shelf refreshes, only a toast appears and no popup opens. Every path returns
        // true, so the long click is always consumed and never also counts as a click.
        if (ShelfFragment.isRefreshing) {
            ToastUtils.showToast(context, R.string.shelf_is_refresh);
        } else {
            Object tag = v.getTag();
            if (null == tag || !(tag instanceof BookShelfItemHolder)) {
                return true;
            }
            final BookShelfItemHolder holder = (BookShelfItemHolder) tag;
            // zone type 2 items offer no operations
            if (null == holder.item || holder.item.getZoneType() == 2) {
                return true;
            }
            if (null == this.downloadDialog) {
                return true;
            }
            if (this.downloadDialog.isShowing()) {
                return true;
            }
            // The popup gets the pressed node and a new listener on each long click, so the
            // listener captures this row's holder.
            this.downloadDialog.setItem(holder.item);
            this.downloadDialog.setListener(new OperateListener() {
                @Override
                public void onOperate(DownloadItem item, BookGroupNode node) {
                    int in = item.getIndex();
                    // Index 5 either pauses a running download of the book or starts a new one;
                    // index 2 passes the node on for grouping; any other index does nothing here.
                    if (in == 5) {
                        // 下载
                        downloadProgress = holder.downloadProgress;
                        Book book = (Book) holder.item.getGroupItem();
                        String bookId = book.getId();
                        // The bar is tagged with the book id and currentBookId is set to the same
                        // id, so that on later binds bindItem shows the bar only on the row whose
                        // tag matches.
                        currentBookId = bookId;
                        // 标志是谁投递的下载
                        if (null != holder.downloadProgress) {
                            holder.downloadProgress.setTag(bookId);
                        }
                        // Stored record of this book for the current user, or null; its marginTop
                        // and weight are read below.
                        BookLayout br = BookDao.findBookRecord(context,
                                ServiceFacade.getInstance().getUserName(),
                                bookId);
                        int cachedTaskId = PrisTaskManager.getInstance().getCachedTaskId(bookId);
                        // A cached task id other than -1, together with an owner state other than
                        // NEED_DOWNLOAD, means a task exists, so it is cancelled. The cache entry
                        // is dropped only when the task has already stopped running; otherwise it
                        // stays in place.
                        if (cachedTaskId != -1 && item.getOwner() != DownloadState.NEED_DOWNLOAD) {
                            // need pause
                            PrisTaskManager.getInstance().cancelTask(cachedTaskId);
                            boolean running = PrisTaskManager.getInstance().isTaskRunning(cachedTaskId);
                            if (!running) {
                                PrisTaskManager.getInstance().removeCachedTask(bookId);
                            }
                        } else {
                            // download now.
                            if (book.getSourceType() == 7 && BookShelfHelper.openCmccBook(context, book.getSubscribe())) {
                                return;
                            } else if (br != null && br.marginTop == 1) {
                                return;
                            }
                            // The bar shows 5 at once, as feedback before the task reports any
                            // progress.
                            holder.downloadProgress.setVisibility(View.VISIBLE);
                            holder.downloadProgress.setProgress(5);

                            ToastUtils.showToast(context, R.string.shelf_book_start_download);

                            ActionTracker.logEvent(4227, bookId,
                                    book.getBookSmallType() == 0 ? "1" : "0", "MainPage_Book");
                            ActionTracker.logEvent(4168, bookId, "Bookicon");
                            ShelfManager.postSetFlagEvent(true);

                            final int taskId = PrisTaskManager.getInstance().queueShelfBookDownload(book.getSubscribe());
                            if (null != pendingDownloadIds) {
                                pendingDownloadIds.add(taskId);
                            }
                            // update the download progress shown for this task
                            if (br != null) {
                                // Worked values of weight: a stored 0 or 100 becomes 5 and shows
                                // 5; 40 shows 40; -30 shows 30. Values between -5 and 0, and -100
                                // or lower, leave the bar at the 5 set above.
                                if (br.weight == 0.0f
                                        || br.weight == 100.0f) {
                                    br.weight = 5.0f;
                                }
                                if (br.weight > 0.0f) {
                                    holder.downloadProgress.setProgress((int) br.weight);
                                } else if (br.weight <= -5.0f
                                        && br.weight > -100.0f) {
                                    // negative weight holds the progress of a paused task
                                    holder.downloadProgress.setProgress(((int) br.weight) * -1);
                                }
                            }
                        }
                    } else if (in == 2) {
                        // 分组
                        BookShelfAdapter.this.downloadDialog.dismiss();
                        // The menu is dismissed before the group choice shows.
                        BookShelfAdapter.this.shelfFragment.onItemOperated(node);
                    }
                }
            });
            downloadDialog.show(true);
                /*
                 * 标识已有操作？
                 */
            if (!AppPrefs.hasOperatedShelfBook()) {
                AppPrefs.setShelfBookOperated(true);
                notifyDataSetChanged();
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Repeated fast clicks on the same view are dropped by ClickGuard.
        if (ClickGuard.isFastClick(v)) {
            return;
        }

        // The row, the speech button and the download bar can each carry the holder as their tag,
        // so any of them resolves here to the row's node.
        Object tag = v.getTag();
        if (null == tag || !(tag instanceof BookShelfItemHolder)) {
            return;
        }

        BookShelfItemHolder holder = (BookShelfItemHolder) tag;
        int id = v.getId();
        /*
         * 点击添加统计，点击的是置顶区域
         */
        if (holder.item != null) {
            // A click in zone type 1 is tracked as a stick click as well as by the group or book
            // tracking below.
            if (holder.item.getZoneType() == 1) {
                EventTracker.trackStickClick();
            }
            // 区分分组和单本，同时处理
            if (holder.item.isGroup()){
                EventTracker.trackMbGroupClick();
                // A group opens the action dialog in Common mode if one was set; otherwise the
                // click only records statistics.
                if (actionPopup != null) {
                    actionPopup.bindGroup(holder.item, BookGroupMode.Common);
                    actionPopup.show();
                }
            } else {
                // 点击添加统计，点击单本
                EventTracker.trackMbBookClick();
                Book book = (Book) holder.item.getGroupItem();
                // Monthly books always open the package detail, whichever view was tapped, so for
                // them the speech button never reaches the speech listener.
                if ("monthly".equals(book.getBookLargeType())) {
                    // open baoyuePackage
                    BaoyuePackageDetailActivity.start(context, book.getId());
                } else {
                    // The speech button's id selects the speech listener; the row itself selects
                    // the book listener. Both receive a new, unattached View rather than the
                    // tapped one.
                    if (id == R.id.iv_book_speech_continue_play) {
                        if (speechClickListener != null) {
                            speechClickListener.onPlayClick(holder.item, new View(context));
                        }
                    } else {
                        if (clickListener != null) {
                            clickListener.onBookClick(holder.item, new View(context));
                        }
                    }
                }
            }
            if (!AppPrefs.hasOperatedShelfBook()) {
                AppPrefs.setShelfBookOperated(true);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Acts only when contextView's tag is a holder for a single book whose id equals bid, so a
     * recycled row that now shows another book is left alone. With adjustAlpha the bar is hidden
     * and faded but keeps its value; without it the bar is hidden and reset to 0.
     */
    public void resetProgress(View contextView, String bid, boolean adjustAlpha) {
        BookShelfItemHolder itemHolder = findHolder(contextView);
        if (itemHolder != null) {
            if (!itemHolder.item.isGroup()) { // group item is not handled!
                String id = ((Book) itemHolder.item.getGroupItem()).getId();
                if (id.equals(bid)) {
                    if (adjustAlpha) {
                        itemHolder.downloadProgress.setVisibility(View.GONE);
                        itemHolder.downloadProgress
                                .startAnimation(fadeOutAnimation);
                    } else {
                        itemHolder.downloadProgress.setVisibility(View.GONE);
                        itemHolder.downloadProgress.setProgress(0);
                    }
                }
            }
        }
    }

    /**
     * Uses the same matching as resetProgress; a match makes the bar visible and sets its value,
     * while groups and other books are ignored.
     */
    public void setProgress(View contextView, String bid, int progress) {
        BookShelfItemHolder itemHolder = findHolder(contextView);
        if (itemHolder != null) {
            if (!itemHolder.item.isGroup()) { // group item is not handled!
                String id = ((Book) itemHolder.item.getGroupItem()).getId();
                if (id.equals(bid)) {
                    itemHolder.downloadProgress.setVisibility(View.VISIBLE);
                    itemHolder.downloadProgress.setProgress(progress);
                }
            }
        }
    }

    /**
     * Returns null for a view without a holder tag, and the callers then do nothing.
     */
    private BookShelfItemHolder findHolder(View contextView) {
        Object tag = contextView.getTag();
        if (null == tag || !(tag instanceof BookShelfItemHolder)) {
            return null;
        }
        return (BookShelfItemHolder) tag;
    }

    public void setPendingDownloadIds(LinkedList<Integer> pendingDownloadIds) {
        this.pendingDownloadIds = pendingDownloadIds;
    }

    public void setClickListener(BookClickListener bookClickListener) {
        this.clickListener = bookClickListener;
    }

    public void setSpeechClickListener(PlayClickListener bookSpeechClickListener) {
        speechClickListener = bookSpeechClickListener;
    }

}
