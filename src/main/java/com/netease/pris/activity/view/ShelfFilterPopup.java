/*
 * Shows a full-width drop-down list of bookshelf filters under an anchor while dimming the host
 * activity's window. setFilterItems turns the caller's nodes into the displayed list: two fixed
 * filter nodes first, then a headed section of non-group items whose book type is "monthly", then
 * a headed section of group nodes. showBelow places the popup and starts fading the window alpha
 * to 0.7. Nothing in this class restores the alpha, so callers call restoreAlpha, for example from
 * the listener given to setOnDismissListener.
 */
package com.netease.pris.activity.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.netease.juvpris.R;
import com.netease.pris.activity.adapter.ShelfFilterAdapter;
import com.netease.pris.activity.view.FloatAnimator;
import com.netease.pris.activity.view.FloatAnimatorListener;
import com.netease.pris.atom.data.Book;
import com.netease.pris.fragments.widgets.BookGroupNode;
import com.netease.pris.image.ClickGuard;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ShelfFilterPopup implements View.OnClickListener {
    private Context context;
    private PopupWindow popup;

    private ImageView triangleIcon;
    private LinearLayout contentLayout;
    private LimitRoundCornerListView filterList;

    private ShelfFilterAdapter filterAdapter;
    private List<BookGroupNode> filterItems;
    /**
     * This same list object is handed to the adapter in the constructor, so setFilterItems refills
     * it in place instead of assigning a new list.
     */
    private List<BookGroupNode> visibleItems = new ArrayList<BookGroupNode>();
    private BookGroupNode allFilter = new BookGroupNode(
            256);
    private BookGroupNode otherFilter = new BookGroupNode(
            257);
    Window window;
    WindowManager.LayoutParams windowParams;
    private FloatAnimator alphaAnimator = null;

    public ShelfFilterPopup(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.shelf_filter, null);
        // The context must be an Activity; its window attributes are kept so fadeBackground and
        // restoreAlpha can change the window alpha.
        window = ((Activity) context).getWindow();
        windowParams = window.getAttributes();
        popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(context.getResources().getDrawable(
                R.color.transparent));
        popup.setAnimationStyle(R.style.DropDownAnimationForPopupWindow);
        // A tap on the popup's root view closes it through onClick.
        view.findViewById(R.id.root).setOnClickListener(this);

        triangleIcon = (ImageView) view
                .findViewById(R.id.iv_bookshelves_triangle);
        contentLayout = (LinearLayout) view
                .findViewById(R.id.linearlayout_content);

        filterAdapter = new ShelfFilterAdapter(context, this, visibleItems);
        filterList = (LimitRoundCornerListView) view
                .findViewById(R.id.filter_listv);
        filterList.setListViewHeight(600);
        filterList.setAdapter(filterAdapter);
    }

    @Override
    public void onClick(View v) {
        // Repeated clicks flagged by ClickGuard are ignored; every other view id, not only root,
        // hides the popup.
        if (ClickGuard.isRepeatedClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.root:
            default:
                hide();
                break;
        }
    }

    public void setFilterItems(List<BookGroupNode> items) {
        this.filterItems = items;
        visibleItems.clear();
        // Non-group nodes must hold a Book, because buildDisplayList casts their group item to
        // one.
        visibleItems.addAll(buildDisplayList(items));
        filterAdapter.notifyDataSetChanged();
    }

    public void setFilterCallback(BookGroupDialog groupDialog) {
        filterAdapter.setDialog(groupDialog);
    }

    private List<BookGroupNode> buildDisplayList(List<BookGroupNode> items) {
        List<BookGroupNode> displayList = new LinkedList<BookGroupNode>();
        List<BookGroupNode> serialItems = new LinkedList<BookGroupNode>();
        List<BookGroupNode> subscriptionItems = new LinkedList<BookGroupNode>();
        displayList.add(allFilter);
        displayList.add(otherFilter);

        // Group nodes always go into the second section. Non-group nodes appear only when their
        // book type is "monthly", and the rest are left out.
        for (BookGroupNode item : items) {
            if (item.isGroup()) {
                subscriptionItems.add(item);
            } else {
                Book bk = (Book) item.getGroupItem();
                if ("monthly".equals(bk.getBookLargeType())) {
                    serialItems.add(item);
                }
            }
        }

        // A header node is inserted only for a non-empty section. For example, the items [group A,
        // monthly book B, other book C] give [all, other, header 258, B, header 259, A].
        if (serialItems.size() > 0) {
            serialItems.add(0,
                    new BookGroupNode(258));
            displayList.addAll(serialItems);
        }
        if (subscriptionItems.size() > 0) {
            subscriptionItems.add(0,
                    new BookGroupNode(259));
            displayList.addAll(subscriptionItems);
        }
        return displayList;
    }

    public void restoreAlpha() {
        // Cancels a running fade first, so a late update cannot dim the window again after alpha
        // is set back to 1.
        if (this.alphaAnimator != null && this.alphaAnimator.isRunning()) {
            this.alphaAnimator.cancel();
        }
        windowParams.alpha = 1f;
        window.setAttributes(windowParams);
    }

    public void fadeBackground() {
        // Each call creates a new animator that moves the window alpha from 1 to 0.7 over 300 ms,
        // writing each value to the window.
        alphaAnimator = FloatAnimator.ofFloat(1f, 0.7f);
        alphaAnimator.setDuration(300L);
        alphaAnimator.start();
        alphaAnimator.addUpdateListener(new FloatAnimatorListener() {
            @Override
            public void onAnimationUpdate(FloatAnimator animation) {
                windowParams.alpha = (Float) animation.getAnimatedValue();
                window.setAttributes(windowParams);
            }
        });
    }

    public void showBelow(View anchor, View parent) {
        // On API 24 and later the position is computed: the popup's top is the anchor's bottom in
        // window coordinates, so an anchor top of 200 and height of 96 put it at y 296, with x 0
        // in the parent. Earlier versions drop it 10 px right and popmenu_yoff pixels down from
        // the anchor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            popup.showAtLocation(parent, Gravity.NO_GRAVITY, 0, location[1] + anchor.getHeight());
        } else {
            popup.showAsDropDown(anchor,
                    10,
                    context.getResources().getDimensionPixelSize(
                            R.dimen.popmenu_yoff));
        }
        // These flags are set after showing, and update() applies them to the popup already on
        // screen.
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.update();
        fadeBackground();
    }

    /**
     * Only dismisses the popup; the window stays dimmed until restoreAlpha is called.
     */
    public void hide() {
        popup.dismiss();
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popup.setOnDismissListener(listener);
    }

    /**
     * The popup is created in the constructor, so this reports the popup's own showing state.
     */
    public boolean isShowing() {
        if (popup != null) {
            return popup.isShowing();
        }
        return false;
    }
}
