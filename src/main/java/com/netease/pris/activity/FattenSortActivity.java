/*
 * Lets the user reorder the children of the first shelf group by dragging. The list from
 * ShelfManager.getFirstGroupChildren feeds a ShelfSortAdapter, which also receives drop events,
 * while a DragSortController handles touch and the floating drag view. The cancel text posts a
 * shelf refresh event and closes the screen.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.activity.adapter.ShelfSortAdapter;
import com.netease.pris.activity.view.dragsortListview.DragSortController;
import com.netease.pris.activity.view.dragsortListview.DragSortListView;
import com.netease.pris.fragments.ShelfManager;
import com.netease.pris.fragments.widgets.BookGroupNode;
import com.netease.pris.image.ClickGuard;

import java.util.List;

public class FattenSortActivity extends BaseActivity implements View.OnClickListener {

    private DragSortListView dragListView;
    private ShelfSortAdapter adapter;
    private TextView cancelView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, FattenSortActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUseBaseLayout(false);
        setContentView(R.layout.activity_fatten_sort);
        initViews();
    }

    private void initViews() {
        // Must run before the adapter is built, because the adapter is created with fattenList.
        loadFattenList();

        cancelView = (TextView) findViewById(R.id.tv_cancle);
        adapter = new ShelfSortAdapter(this, fattenList);

        dragListView = (DragSortListView) findViewById(R.id.dslv);
        dragListView.setAdapter(adapter);

        // DragController负责管理DragView，DragSortListView负责管理ListView
        DragSortController controller = createDragController(dragListView);
        dragListView.setFloatViewManager(controller);
        // 触摸事件由DragController接手
        dragListView.setOnTouchListener(controller);
        dragListView.setDragEnabled(true);

        // 一个Drop事件的监听器，当列表项被移动时调用。
        dragListView.setDropListener(adapter);
        
        cancelView.setOnClickListener(this);

    }

    private List<BookGroupNode> fattenList;

    private void loadFattenList() {
        fattenList = ShelfManager.getFirstGroupChildren();
    }

    private DragSortController createDragController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        // Drags start only from the drag_handle view in each row; removal is off and sorting is
        // on, so rows can be moved but not removed.
        controller.setDragHandleId(R.id.drag_handle);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setRemoveMode(0);
        return controller;
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickGuard counts as too fast are ignored.
        if (ClickGuard.isFastClick(v)) {
            return;
        }
        switch (v.getId()) {
        case R.id.tv_cancle:
            // A shelf refresh event is posted before the screen closes, whatever order the drags
            // left.
            ShelfManager.postRefreshEvent();
            finish();
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
