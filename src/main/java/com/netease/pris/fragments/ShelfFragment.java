package com.netease.pris.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.adapter.BookShelfAdapter;
import com.netease.pris.activity.adapter.BookShelfGridAdapter;
import com.netease.pris.activity.view.BookAddMenu;
import com.netease.pris.activity.view.OperatePopupWindow;
import com.netease.pris.activity.view.ShelfModelListener;
import com.netease.pris.fragments.widgets.BookGroupNode;
import com.netease.pris.stat.EventTracker;
import com.netease.service.request.ResultHolder;
import com.netease.settings.AppPrefs;

import java.util.List;

/**
 * The shelf node of the main screen: the books and groups that ShelfManager builds, as a list
 * (shelf model 1) or as rows of covers (model 2), reloaded when the shelf changes.
 */
public class ShelfFragment extends BaseMessageFragment implements ShelfModelListener, View.OnClickListener {
    /** True while the shelf is being refreshed from the server; the rows and the add menu wait for it. */
    public static boolean isRefreshing = false;

    ListView listView;
    BookShelfAdapter listAdapter;
    BookShelfGridAdapter gridAdapter;
    List<BookGroupNode> items;
    /** The menu the title bar's "add more" button drops (import, wifi, manage, model). */
    BookAddMenu addMenu;

    private final ResultHandler shelfListener = new ResultHandler() {
        @Override
        public void notifyServiceCallback(int id, ResultHolder result) {
            // 48 update, 49 refresh and 23 sort are posted by ShelfManager when the shelf changes
            if (result != null && (result.code == 48 || result.code == 49 || result.code == 23)) {
                reload();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrisTaskManager.getInstance().addListener(shelfListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setDivider(null);
        listView.setCacheColorHint(0);
        OperatePopupWindow menu = new OperatePopupWindow(listView, getActivity().getWindow());
        listAdapter = new BookShelfAdapter(getActivity(), menu, this);
        gridAdapter = new BookShelfGridAdapter(getActivity(), menu, this);
        // onResume reads the shelf into it
        listView.setAdapter(AppPrefs.getCurrentShelfModel() == 1 ? listAdapter : gridAdapter);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView moreButton = new ImageView(getActivity()); // the title bar's "add more" button
        moreButton.setImageResource(android.R.drawable.ic_input_add);
        moreButton.setOnClickListener(this);
        root.addView(moreButton);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    /** The "add more" button drops the add menu, whose model entry comes back to onShelfModelChanged. */
    @Override
    public void onClick(View v) {
        EventTracker.trackMbAddMoreClick();
        if (addMenu == null) {
            addMenu = new BookAddMenu(getActivity());
            addMenu.setShelfModelListener(this);
            addMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    addMenu.restoreWindow();
                }
            });
        }
        addMenu.show(v);
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    @Override
    public void onDestroy() {
        PrisTaskManager.getInstance().removeListener(shelfListener);
        super.onDestroy();
    }

    @Override
    public void onShelfModelChanged(int model) {
        if (listView == null) {
            return;
        }
        listView.setAdapter(model == 1 ? listAdapter : gridAdapter);
        reload();
    }

    /** Reads the shelf again and shows it in the current adapter. */
    public void reload() {
        if (listView == null) {
            return;
        }
        // the manager (BookManagerActivity) lists ShelfManager.shelfItems: the shelf as shown
        items = ShelfManager.shelfItems = ShelfManager.buildBookViews();
        ShelfManager.reloadZones(items); // the row menu's zone moves find the shelf's own nodes in the zones
        listAdapter.setItems(items);
        gridAdapter.setItems(items);
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    /** The delete entry of a row's menu. */
    public void deleteItem(BookGroupNode node) {
        ShelfManager.deleteItem(getActivity(), node, false);
        ShelfManager.postUpdateEvent();
        reload();
    }

    /** A cover's menu entry was chosen: index 2, the only one that reaches here, deletes it. */
    public void onItemOperated(BookGroupNode node) {
        deleteItem(node);
    }
}
