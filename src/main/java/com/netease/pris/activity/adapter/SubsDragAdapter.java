/*
 * Backs a drag-sortable list of subscription groups, one row per GroupNode, with each group's
 * child subscriptions shown as tags in a flow layout. Rows are built by SubsGroupHolder, which
 * sends name clicks to onClick and tag clicks to onTagClick here. A name click stores the node in
 * editingItem and opens a shared rename dialog, whose callback renames that node. Drag moves
 * reorder the shared vector and DataCenter together, and tag clicks toggle a node's checked state.
 * The drag prompt popup must be set through setChangeListener before rows are bound, because the
 * holder reads it on the first row.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.activity.dialog.CreateGroupDialog;
import com.netease.pris.activity.dialog.TextCallback;
import com.netease.pris.activity.view.DragPromptPopup;
import com.netease.pris.activity.view.dragsortListview.DragSortListener;
import com.netease.pris.activity.view.flowlayout.FlowLayout;
import com.netease.pris.activity.view.flowlayout.OnTagClickListener;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.fragments.FeedViewHelper;
import com.netease.pris.fragments.widgets.GroupNode;
import com.netease.pris.image.ClickGuard;
import com.netease.pris.stat.EventTracker;
import com.netease.service.request.ResultHolder;

import java.util.Vector;

public class SubsDragAdapter extends  BaseAdapter implements View.OnClickListener, DragSortListener, OnTagClickListener {

    /**
     * Shared by reference with the caller, so moves edit it in place.
     */
    private Vector<GroupNode> items;
    Context context;
    LayoutInflater inflater;
    DragPromptPopup changeListener;
    CreateGroupDialog renameDialog;
    /**
     * Node whose name the rename dialog is editing; onClick sets it before showing the dialog, and
     * the dialog callback reads it.
     */
    GroupNode editingItem;

    public SubsDragAdapter(Context context, Vector<GroupNode> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
        renameDialog = new CreateGroupDialog(context, R.style.Alphadialog);
        renameDialog.setTextCallback(new TextCallback() {

            @Override
            public void onText(String text) {
                // The callback does nothing until onClick has picked a node, so the dialog renames
                // only a clicked row.
                if (editingItem!=null)
                {
                    editingItem.renameGroup("" + text);
                    FeedViewHelper.refreshSubscribe();
                    notifyDataSetChanged();
                    renameDialog.dismiss();
                    ToastUtils.showToast(SubsDragAdapter.this.context, "");
                }
            }
        });
    }

    /**
     * Swaps the list without notifying; call notifyDataSetChanged afterwards to redraw.
     */
    public void setItems(Vector<GroupNode> items) {
        this.items = items;
    }

    @Override
    public void onItemMoved(int from, int to) {
        // The move is tracked even when from equals to, because tracking happens before the guard
        // below.
        if (items.get(from).isGroup())
        {
            EventTracker.trackMoveGroupMove();
        } else
        {
            EventTracker.trackMoveMove();
        }
        // Removes and then inserts at the target. Moving from 1 to 3 in [A,B,C,D] gives [A,C,D]
        // and then [A,C,D,B], and the same target index is passed to DataCenter.
        if (from!=to) {
            GroupNode item = items.remove(from);
            items.add(to, item);
            DataCenter.move(item.getGroupItem(), to);
            FeedViewHelper.refreshSubscribe();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null or empty vector counts as zero rows.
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        SubsGroupHolder holder;
        if (view == null) {
            holder = new SubsGroupHolder(this);
            view = inflater.inflate(R.layout.item_subs_group,
                    viewGroup, false);
            holder.initViews(view);
            view.setTag(holder);
        }
        else {
            holder = (SubsGroupHolder) view.getTag();
        }
        // The holder keeps the item and the root view; enableDragLater measures rootView.
        holder.item = items.get(position);
        holder.rootView = view;
        holder.bindData(items.get(position), position);
        return view;
    }

    public View createHeaderView() {
        return inflater.inflate(R.layout.item_subs_header, null, false);
    }

    public void setChangeListener(DragPromptPopup dropPrompt) {
        changeListener = dropPrompt;
    }

    @Override
    public void onClick(View view) {
        // Repeated fast clicks on the same view are dropped.
        if (ClickGuard.isFastClick(view)) {
            return;
        }
        Object holder = view.getTag();
        if (holder != null && holder instanceof SubsGroupHolder) {
            SubsGroupHolder h = (SubsGroupHolder) holder;
            int id = view.getId();
            // Only the group-name container is handled. Its tag is the row holder set in
            // initViews, and the row's current name pre-fills the dialog.
            if (id == R.id.ll_group_name) {
                EventTracker.trackRenameClick();
                editingItem = h.item;
                renameDialog.setGroupName(h.nameView.getText().toString());
                renameDialog.show();
            }
        }
    }

    @Override
    public boolean onTagClick(View view, int position, FlowLayout parent) {
        Object holder = view.getTag();
        // Tag views carry GroupNodes set by the holder's tag adapter; a tag view without a title
        // has no tag and is ignored.
        if (holder != null && holder instanceof GroupNode) {
            GroupNode hInfo = (GroupNode) holder;
            int id = view.getId();
            if (id == R.id.tv_sub_name) {
                // Only a change from unchecked to checked is tracked.
                if (!hInfo.isChecked()) {
                    EventTracker.trackSelectClick();
                }
                hInfo.setChecked(!hInfo.isChecked());
                // After each toggle, a service request with code 38 is queued and the list is
                // redrawn so the new selection shows.
                ResultHolder request = new ResultHolder();
                request.code = 38;
                PrisTaskManager.getInstance().queueServiceRequest(request);
                notifyDataSetChanged();
            }
        }
        // Returns false for every click.
        return false;
    }
}
