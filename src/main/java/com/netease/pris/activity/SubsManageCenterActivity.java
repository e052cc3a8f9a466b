/*
 * Shows the subscription views from FeedViewHelper in a drag-sortable list that the user reorders
 * in place. onCreate makes the adapter both the list's data source and its drop listener, and a
 * DragPromptPopup listens for the adapter's changes. The done button asks FeedViewHelper to
 * refresh its subscriptions before the activity finishes, and onDestroy closes the prompt if it is
 * still showing.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.activity.adapter.SubsDragAdapter;
import com.netease.pris.activity.view.DragPromptPopup;
import com.netease.pris.activity.view.dragsortListview.DragSortController;
import com.netease.pris.activity.view.dragsortListview.DragSortListView;
import com.netease.pris.fragments.FeedViewHelper;

/**
 * Manages the subscriptions and their groups: rows are dragged into a new order, and groups are
 * renamed through the adapter's dialog.
 */
public class SubsManageCenterActivity extends BaseActivity implements View.OnClickListener {

    private DragSortListView listView;
    private SubsDragAdapter adapter;
    private DragPromptPopup dragPrompt;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SubsManageCenterActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideHeader();
        setContentView(R.layout.subs_manage_center);
        findViewById(R.id.subs_manage_done).setOnClickListener(this);

        listView = (DragSortListView) findViewById(R.id.subs_manage_list);
        adapter = new SubsDragAdapter(this, FeedViewHelper.getSubscribeViews());
        dragPrompt = new DragPromptPopup(this);
        // The popup is kept in a field so that onDestroy can dismiss it later.
        adapter.setChangeListener(dragPrompt);
        // Older ListView versions require header views to be added before setAdapter is called.
        listView.addHeaderView(adapter.createHeaderView());
        listView.setAdapter(adapter);

        // The controller both supplies the floating row and reads the list's touches, so it is
        // registered twice. A drag starts only from a row's drag_handle view, and removing rows by
        // gesture is turned off.
        DragSortController controller = new DragSortController(listView);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setRemoveMode(0);
        listView.setFloatViewManager(controller);
        listView.setOnTouchListener(controller);
        listView.setDragEnabled(true);
        listView.setDropListener(adapter);
    }

    /** Reloads the subscriptions and groups after a group was created or renamed. */
    public void refreshGroups() {
        // A fresh list replaces the adapter's items, and notifyDataSetChanged redraws the rows.
        adapter.setItems(FeedViewHelper.getSubscribeViews());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.subs_manage_done) {
            FeedViewHelper.refreshSubscribe();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // A popup still showing when the window goes away would be reported as a leaked window.
        if (dragPrompt != null && dragPrompt.isShowing()) {
            dragPrompt.dismiss();
        }
        super.onDestroy();
    }
}
