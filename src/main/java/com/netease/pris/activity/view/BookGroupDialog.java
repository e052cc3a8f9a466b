/*
 * Dialog that lists the child nodes of one shelf group and lets the user act on them through two
 * popups. bindGroup fills the list from a group and records whether the group is checked;
 * filterGroup later rebuilds the list, keeping only local or uploaded books when that flag is set.
 * Each popup lays a fading dark cover view over windowLayout that dismisses the popup when tapped
 * and is removed when the popup closes. Per-book progress is pushed in through setItemFlag and
 * setItemValue, which hand each visible row to the adapter. The dialog closes itself whenever the
 * list becomes empty.
 */
package com.netease.pris.activity.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.activity.FattenSetActivity;
import com.netease.pris.activity.adapter.GroupBookShelfAdapter;
import com.netease.pris.activity.adapter.OnSelectionDoneListener;
import com.netease.pris.atom.data.Book;
import com.netease.pris.font.FontLoader;
import com.netease.pris.font.FontManager;
import com.netease.pris.fragments.BookClickListener;
import com.netease.pris.fragments.PlayClickListener;
import com.netease.pris.fragments.ShelfManager;
import com.netease.pris.fragments.widgets.BookGroupNode;
import com.netease.pris.stat.EventTracker;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BookGroupDialog extends Dialog implements View.OnClickListener{
    Context context;

    private View topCloseView;
    private View bottomCloseView;
    private ImageView cancelIcon;
    private TextView titleView;
    private TextView fattenSetView;
    RelativeLayout windowLayout;

    ListView bookListView;
    GroupBookShelfAdapter adapter;
    /**
     * Popup for operations on a group; it also serves as the adapter's download callback.
     */
    OperatePopupWindow groupPopup;
    /**
     * Popup that offers target groups to move the selected children into.
     */
    GroupPopupWindow bookPopup;
    /**
     * Backing list handed to the adapter; it is cleared and refilled rather than replaced on each
     * bind or filter.
     */
    private List<BookGroupNode> groupBooks;
    /**
     * Copied from the bound group's checked flag in bindGroup; while true, filterGroup keeps only
     * local or uploaded books.
     */
    private boolean localOnly;
    private BookGroupNode currentGroup;

    public BookGroupDialog(Context context,int theme) {
        super(context,theme);
        this.context = context;
        initView();
    }

    /**
     * The context must be an Activity, because both popups are built with its Window.
     */
    private void initView() {
        setContentView(R.layout.view_book_group);
        cancelIcon = (ImageView)findViewById(R.id.iv_cancle);
        topCloseView = findViewById(R.id.top_close);
        bottomCloseView = findViewById(R.id.bottom_close);
        titleView = (TextView) findViewById(R.id.tv_group_title);
        fattenSetView = (TextView)findViewById(R.id.tv_fatten_set);
        windowLayout = (RelativeLayout)findViewById(R.id.window_layout);
        topCloseView.setOnClickListener(this);
        bottomCloseView.setOnClickListener(this);
        adapter = new GroupBookShelfAdapter(context,this);
        bookListView = (ListView)findViewById(R.id.book_group_listv);
        bookListView.setAdapter(adapter);
        groupPopup = new OperatePopupWindow(windowLayout, ((Activity)context).getWindow());
        adapter.setDownloadCallback(groupPopup);
        bookPopup = new GroupPopupWindow(windowLayout, ((Activity)context).getWindow());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_close:
            case R.id.bottom_close:
                EventTracker.trackCloseGroupListClick();
                dismiss();
                break;
            // This view is only made clickable by bindGroup when the group's zone type is 2.
            case R.id.tv_fatten_set:
                EventTracker.trackFattenSettingClick();
                EventTracker.trackPoint("", new String[0]);
                FattenSetActivity.start(context);
                break;
        }
    }

    /**
     * Only rows currently attached to the ListView are visited, so rows scrolled off-screen are
     * not updated until rebound. The adapter decides which row matches the id.
     */
    public void setItemFlag(String id,boolean flag) {
        if (bookListView != null) {
            int chidCount = bookListView.getChildCount();
            for (int i = 0; i < chidCount; i++) {
                View item = bookListView.getChildAt(i);
                adapter.hideProgress(item, id, flag);
            }
        }
    }

    /**
     * Like setItemFlag, this walks only the visible rows, and the adapter applies the value to the
     * row matching id.
     */
    public void setItemValue(String id,int value) {
        if (bookListView != null) {
            int chidCount = bookListView.getChildCount();
            for (int i = 0; i < chidCount; i++) {
                View item = bookListView.getChildAt(i);
                adapter.setDownloadProgress(item, id, value);
            }
        }
    }

    /**
     * Does nothing while the popup is already up, so a second call cannot stack another cover
     * view.
     */
    public void showGroupPopup(BookGroupNode group) {
        if (groupPopup != null && !groupPopup.isShowing()) {
            groupPopup.setItem(group);
            groupPopup.show(false);
            final View cover = new View(context);
            // A new cover is made on each show, and this listener removes exactly that cover when
            // the popup closes.
            groupPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    windowLayout.removeView(cover);
                }
            });
            cover.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    groupPopup.dismiss();
                }
            });
            windowLayout.addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // 0x99 alpha over black gives a semi-transparent dark scrim, which fades in from 0 to
            // full over 300 ms.
            cover.setBackgroundColor(0x99000000);
            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(300);
            cover.startAnimation(animation);
        }
    }

    public void showBookPopup(BookGroupNode group) {
        if (bookPopup != null && !bookPopup.isShowing()) {
            // Target groups are computed from every shelf zone, with the current group excluded or
            // filtered by ShelfManager, and the children preselected according to the group's
            // checked flag.
            List<BookGroupNode> allGroups = ShelfManager.getAllZoneItems();
            List<BookGroupNode> groups = ShelfManager.getMovableGroups(allGroups, group);
            List<BookGroupNode> checked = ShelfManager.getChildrenForSelection(group,group.isChecked());
            bookPopup.setGroups(groups, checked);
            bookPopup.show(false);
            final View cover = new View(context);
            bookPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    windowLayout.removeView(cover);
                }
            });
            // After a move, finished rows are dropped. If none remain the whole dialog closes;
            // otherwise the list is redrawn.
            bookPopup.setCallback(new OnSelectionDoneListener() {
                @Override
                public void onComplete() {
                    adapter.removeFinishedItems();
                    if (adapter.getCount() == 0) {
                        dismiss();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            cover.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    bookPopup.dismiss();
                }
            });
            windowLayout.addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            cover.setBackgroundColor(0x99000000);
            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(300);
            cover.startAnimation(animation);
        }
    }

    public View getWindowLayout() {
        return windowLayout;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Reuses groupBooks so that the adapter keeps the same list instance. The mode decides how the
     * adapter presents rows.
     */
    public void bindGroup(BookGroupNode currentGroup,BookGroupMode mode) {
        if (groupBooks == null) {
            groupBooks = new ArrayList<BookGroupNode>();
        } else {
            groupBooks.clear();
        }
        if (currentGroup != null) {
            this.currentGroup = currentGroup;
            groupBooks.addAll(currentGroup.getChildNodes());
        }
        BookGroupNode group = currentGroup;
        // This flag is kept for filterGroup to apply later.
        localOnly = group.isChecked();
        adapter.setItems(groupBooks);
        adapter.setShelfMode(mode);
        titleView.setText(group.getGroupItem().getGroup());
        // Zone type 2 shows the fatten-setting link and wires its click; any other zone hides it.
        if (group.getZoneType() == 2) {
            fattenSetView.setVisibility(View.VISIBLE);
            fattenSetView.setOnClickListener(this);
        } else {
            fattenSetView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the list from the group's current children. For example, with 3 children, localOnly
     * true and one local book, 1 row remains; if none qualify, the dialog closes.
     */
    public void filterGroup(BookGroupNode currentGroup) {
        if (groupBooks == null) {
            groupBooks = new ArrayList<BookGroupNode>();
        } else {
            groupBooks.clear();
        }
        List<BookGroupNode> children = null;
        if (currentGroup != null) {
            this.currentGroup = currentGroup;
            children = currentGroup.getChildNodes();
        }
        if (children != null) {
            for (BookGroupNode item : children) {
                if (!localOnly) {
                    groupBooks.add(item);
                } else {
                    // When localOnly is true, each child's group item must be a Book, because it
                    // is cast without a check.
                    Book book = (Book)item.getGroupItem();
                    if (book.isLocal() || book.isBookUpload()) {
                        groupBooks.add(item);
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.setItems(groupBooks);
            adapter.notifyDataSetChanged();
        }
        if (groupBooks.size() == 0) {
            dismiss();
        }
    }

    public void scrollToItem(final int position) {
        if (bookListView != null) {
            // Posted so that the selection runs after the current message, once any pending layout
            // from an adapter change has been handled.
            bookListView.post(new Runnable() {
                @Override
                public void run() {
                    bookListView.setSelection(position);
                }
            });
        }
    }

    public void setSelectedIds(LinkedList<Integer> selectIds) {
        if (adapter != null) {
            adapter.setPendingDownloadIds(selectIds);
        }
    }

    public void applyTheme() {
        if (windowLayout != null) {
            // Each colour and drawable is looked up from the current skin, so calling this again
            // after a skin switch repaints the dialog.
            Context themeContext = ShareTextHelper.getContext();
            windowLayout.setBackgroundColor(SkinManager.getInstance(themeContext).getSkinColor(R.color.color_ffffff));
            bookListView.setBackgroundColor(SkinManager.getInstance(themeContext).getSkinColor(R.color.color_ffffff));
            topCloseView.setBackgroundDrawable(SkinManager.getInstance(themeContext).getSkinDrawable(R.drawable.top_after_group_mask));
            titleView.setTextColor(SkinManager.getInstance(themeContext).getSkinColor(R.color.subs_group_title_color));
            fattenSetView.setTextColor(SkinManager.getInstance(themeContext).getSkinColor(R.color.color_807a73));
            bottomCloseView.setBackgroundDrawable(SkinManager.getInstance(themeContext).getSkinDrawable(R.drawable.bottom_after_group_mask));
            cancelIcon.setImageDrawable(SkinManager.getInstance(themeContext).getSkinDrawable(R.drawable.icon_exit));
        }
    }

    public void applyBackground() {
        if (windowLayout != null) {
            // Applies FontManager's current typeface to every text view under windowLayout.
            FontLoader.applyTypeface(windowLayout, FontManager.getInstance().getTypeface());
        }
    }

    public BookGroupNode getCurrentGroup() {
        return currentGroup;
    }

    public void setBookListener(BookClickListener listener) {
        adapter.setBookClickListener(listener);
    }

    public void setSelectionListener(PlayClickListener listener) {
        adapter.setPlayClickListener(listener);
    }
}
