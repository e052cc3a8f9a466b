/*
 * Multi-select management screen for the bookshelf: a list of group nodes whose child nodes are
 * books, with select-all, delete, move-to-group and cancel actions. Select-all and cancel set the
 * selected flag on the child nodes, and updateSelectionState recounts the selection to set the
 * select-all label, its tag, and whether the group and delete buttons work. Results come back
 * through eventListener, which is registered with PrisTaskManager in initViews and removed in
 * onDestroy; by result code it redraws, reloads or recounts. Selecting all queues code 56 so that
 * this same listener refreshes the screen.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.adapter.ShelfAdapter;
import com.netease.pris.activity.view.BookGroupDialog;
import com.netease.pris.activity.view.GroupPopupWindow;
import com.netease.pris.fragments.ShelfManager;
import com.netease.pris.fragments.widgets.BookGroupNode;
import com.netease.pris.image.ClickGuard;
import com.netease.pris.stat.EventTracker;
import com.netease.service.request.ResultHolder;

import java.util.List;
import java.util.Vector;

public class BookManagerActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Current shelf contents from ShelfManager. reloadData replaces this vector rather than
     * changing it, so the adapter must be handed the new one.
     */
    private Vector<BookGroupNode> shelfItems;
    private ShelfAdapter adapter;
    private ListView listView;
    private TextView deleteButton;
    private TextView groupButton;
    private TextView selectNumView;
    private TextView cancelView;
    private BookGroupDialog groupDialog;
    /**
     * Package-private, like rootLayout, so the popup's dismiss and click listeners can reach it.
     */
    GroupPopupWindow popupWindow;
    /**
     * Kept as the tag of selectNumView and decides whether its next tap selects all books or
     * clears them.
     */
    private static final int TEXT_SELECT_ALL = 1;
    private static final int TEXT_UNSELECT_ALL = 2;
    RelativeLayout rootLayout;

    public static void start(Context context) {
        Intent i = new Intent(context, BookManagerActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUseBaseLayout(false);
        setContentView(R.layout.activity_book_manage_center);
        initViews();
    }

    private void initViews() {

        rootLayout = (RelativeLayout) findViewById(R.id.root);
        deleteButton = (TextView) findViewById(R.id.tv_subs_delete);
        groupButton = (TextView) findViewById(R.id.tv_subs_group);
        selectNumView = (TextView) findViewById(R.id.tv_select_num);
        selectNumView.setTag(TEXT_SELECT_ALL);
        cancelView = (TextView) findViewById(R.id.tv_cancle);

        groupButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // Group and delete stay disabled until updateSelectionState finds at least one selected
        // book.
        groupButton.setEnabled(false);
        deleteButton.setEnabled(false);
        cancelView.setOnClickListener(this);
        selectNumView.setOnClickListener(this);

        findViewById(R.id.tv_move_to_book_store).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listv);

        // Must run before the adapter is created, because the adapter is built over shelfItems.
        loadShelfItems();
        updateEmptyView();

        selectNumView.setText(getResources().getString(
                R.string.shelf_manage_all_select, ""));
        groupDialog = new BookGroupDialog(this, R.style.full_screem_dialog);
        popupWindow = new GroupPopupWindow(
                findViewById(R.id.root), getWindow());

        adapter = new ShelfAdapter(this, shelfItems);
        adapter.setActionHandler(groupDialog);
        listView.setAdapter(adapter);
        // Registered only after the adapter exists; onDestroy removes it again.
        PrisTaskManager.getInstance().addListener(eventListener);
    }

    private void loadShelfItems() {
        shelfItems = ShelfManager.getFilteredItems();

    }

    /**
     * Created with the instance, before onCreate, so it is ready when initViews registers it.
     */
    ResultHandler eventListener = new BookManagerActivity$1(this);

    /**
     * Compares the selected count with the total. Example: with 3 of 5 books selected, the label
     * shows select-all with 3, the tag stays select-all and the buttons turn on. With 5 of 5, it
     * shows the cancel text and the tag flips to unselect-all. With 0, the count is blank and the
     * buttons turn off.
     */
    final void updateSelectionState() {
        int localBookCount = ShelfManager.collectSelectedBooks(shelfItems).size();
        int totalCount = ShelfManager.countBooks(shelfItems);
        if (localBookCount > 0) {
            if (localBookCount == totalCount) {
                selectNumView.setText(getResources().getString(
                        R.string.shelf_manage_cancle_all_select, "" + localBookCount));
                selectNumView.setTextColor(SkinManager.getInstance(this).getSkinColor(R.color.subs_category_name_select_color));
                selectNumView.setTag(TEXT_UNSELECT_ALL);
            } else {
                selectNumView.setText(getResources().getString(
                        R.string.shelf_manage_all_select, "" + localBookCount));
                selectNumView.setTextColor(SkinManager.getInstance(this).getSkinColor(R.color.color_807a73));
                selectNumView.setTag(TEXT_SELECT_ALL);
            }
            setActionButtonsActive(true);
        } else {
            selectNumView.setText(getResources().getString(
                    R.string.shelf_manage_all_select, ""));
            selectNumView.setTextColor(SkinManager.getInstance(this).getSkinColor(R.color.color_807a73));
            selectNumView.setTag(TEXT_SELECT_ALL);
            setActionButtonsActive(false);
        }
    }

    private void setActionButtonsActive(boolean activated) {
        // The selected state drives the drawable and the enabled state drives clickability, so
        // both are set together to keep them in step.
        groupButton.setSelected(activated);
        deleteButton.setSelected(activated);
        groupButton.setEnabled(activated);
        deleteButton.setEnabled(activated);
    }

    final void notifyAdapterChanged() {
        // Skipped when no adapter has been built yet.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    final void reloadData() {
        // Fetches a fresh vector from ShelfManager, passes it to the adapter and redraws, then
        // rechecks the empty view against the new contents.
        loadShelfItems();
        if (adapter != null) {
            adapter.setItems(shelfItems);
            adapter.notifyDataSetChanged();
        }
        updateEmptyView();
    }

    public void updateEmptyView() {
        // The no-book panel shows when the list is null or empty.
        if (shelfItems != null && shelfItems.size() > 0) {
            findViewById(R.id.ll_no_book).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_no_book).setVisibility(View.VISIBLE);
        }
    }

    public void onClick(View v) {

        int id = v.getId();
        // Rapid repeat taps are dropped before any action runs.
        if (ClickGuard.isRapidClick(v)) {
            return;
        }
        switch (id) {
            case R.id.tv_subs_group:
                EventTracker.trackMbManageGroupClick();
                EventTracker.trackPoint("", new String[]{

                });
                // Skipped while the popup is already showing, so only one dimming view is ever
                // added at a time.
                if (popupWindow != null && !popupWindow.isShowing()) {
                    // The popup is given the groups available for moving and the currently
                    // selected books.
                    popupWindow.setGroups(ShelfManager.getGroupsForMove(shelfItems), ShelfManager.collectSelectedBooks(shelfItems));
                    popupWindow.show(false);
                    // Full-screen view laid over the root to dim the content. A tap on it closes
                    // the popup, and the dismiss listener removes it.
                    final View dismissView = new View(this);
                    // A new listener is set on each opening so that it captures this opening's
                    // dimming view.
                    popupWindow.setOnDismissListener(new BookManagerActivity$2(this, dismissView));

                    dismissView.setOnClickListener(new BookManagerActivity$3(this));
                    rootLayout.addView(dismissView, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // ARGB value with alpha 0x99 over black, giving a semi-transparent shade.
                    dismissView.setBackgroundColor(0x99000000);
                    // Fades the shade in from invisible to opaque over 300 ms.
                    Animation animation = new AlphaAnimation(0.0f, 1.0f);
                    animation.setDuration(300);

                    dismissView.startAnimation(animation);
                }
                break;
            case R.id.tv_subs_delete:
                List<BookGroupNode> liSubscribes2 = ShelfManager.collectSelectedBooks(shelfItems);
                // The dialog text carries the number of selected books, which is passed with the
                // list itself.
                ShelfManager.showDeleteGroupDialog(this, getString(R.string.home_delete_some_books, liSubscribes2.size()), liSubscribes2, false);
                EventTracker.trackPoint("", new String[]{

                });
                break;
            case R.id.tv_cancle:
                EventTracker.trackPoint("", new String[]{

                });
                // Clears the child flags before leaving the screen.
                clearSelection();
                finish();
                break;
            case R.id.tv_select_num:
                EventTracker.trackPoint("", new String[]{

                });
                // The tag is always set, first in initViews and later by updateSelectionState, so
                // the cast has a value.
                int flag = (Integer) selectNumView.getTag();
                if (flag == TEXT_SELECT_ALL) {
                    selectAll(true);
                } else if (flag == TEXT_UNSELECT_ALL) {
                    selectAll(false);
                }
                break;
            case R.id.tv_move_to_book_store:
                // Opens the main grid on tab 0 and closes this screen.
                MainGridActivity.startMainGridWithTab(
                        this, 0);
                finish();
                break;
            default:
                break;
        }
    }

    private void clearSelection() {
        // Only child nodes carry the flag; a null or empty shelf is skipped.
        if (shelfItems != null && shelfItems.size() > 0) {
            for (BookGroupNode nodes : shelfItems) {
                for (BookGroupNode node : nodes.getChildNodes()) {
                    node.setSelected(false);
                }
            }
        }
    }

    private void selectAll(boolean flag) {
        for (BookGroupNode node : shelfItems) {
            for (BookGroupNode child : node.getChildNodes()) {
                child.setSelected(flag);
            }
        }
        // Queues code 56, which eventListener answers by redrawing the list and recounting the
        // selection label.
        ResultHolder retryRequest = new ResultHolder();
        retryRequest.code = 56;
        PrisTaskManager.getInstance().queueServiceRequest(retryRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops PrisTaskManager from calling back into this activity after it is destroyed.
        PrisTaskManager.getInstance().removeListener(eventListener);
    }
}
