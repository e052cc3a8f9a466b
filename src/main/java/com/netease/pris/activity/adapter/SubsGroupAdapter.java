/*
 * Fills the group-picker popup with one row per GroupNode and carries out the chosen action when a
 * row is tapped. Checked subscriptions are found by walking every list in groupLists. Tapping
 * depth 0 moves them to the top of their own groups, depth 1 hands the group name to the popup,
 * and deeper rows move and merge them into the tapped group. Every handled tap then runs
 * refreshSubs, which refreshes the screen, dismisses the popup and queues a service request, and
 * finally notifies the GroupChangeListener. Call setGroups and setGroupLists before rows are shown
 * or tapped.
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
import com.netease.pris.activity.SubsManageCenterActivity;
import com.netease.pris.activity.view.SubsGroupPopup;
import com.netease.pris.fragments.FeedViewHelper;
import com.netease.pris.fragments.widgets.GroupNode;
import com.netease.pris.image.ClickGuard;
import com.netease.pris.stat.EventTracker;
import com.netease.service.request.ResultHolder;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SubsGroupAdapter extends BaseAdapter implements View.OnClickListener {

    Context context;
    LayoutInflater inflater;
    private SubsGroupPopup dialog;
    private List<GroupNode> groups;
    /**
     * Lists of subscription nodes scanned on each tap; checked nodes found here are moved, and
     * moved nodes are removed from their list.
     */
    private Set<List<GroupNode>> groupLists;
    private GroupChangeListener listener;

    public SubsGroupAdapter(Context context, SubsGroupPopup dialog) {
        this.context = context;
        this.dialog = dialog;
        inflater = LayoutInflater.from(context);
    }

    public void setGroups(List<GroupNode> groups) {
        this.groups = groups;
    }

    public void setGroupLists(Set<List<GroupNode>> groupLists) {
        this.groupLists = groupLists;
    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero rows.
        return groups != null && groups.size() > 0 ? groups.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        GroupViewHolder holder;
        if (view == null) {
            holder = new GroupViewHolder(this);
            view = inflater.inflate(R.layout.item_sub_group_name,
                    viewGroup, false);
            holder.initViews(view);
            view.setTag(holder);
        }
        else {
            holder = (GroupViewHolder) view.getTag();
        }
        holder.item = groups.get(position);
        holder.bindData(groups.get(position), position);
        // The click listener is set on the whole row at each bind, and the row's tag is the
        // holder, which onClick reads back.
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (ClickGuard.isFastClick(view)) {
            return;
        }
        Object holder = view.getTag();
        if (holder != null && holder instanceof GroupViewHolder) {
            GroupViewHolder hInfo = (GroupViewHolder) holder;
            if (hInfo.item == null) {
                return;
            }
            logGroupAction(hInfo.item.getDepth());
            // At depth 0, each list is walked. A checked and expanded node is moved to position 0
            // of its parent, dropped from the list, and the indices of the nodes after it are
            // rewritten.
            if (hInfo.item.getDepth()==0)
            {
                //全部内容，选中订阅，直接到分组最顶部
                for (List<GroupNode> allSubList : groupLists)
                {
                    Iterator<GroupNode> iterator = allSubList.iterator();
                    while(iterator.hasNext())
                    {
                        GroupNode subsNode = iterator.next();
                        if (subsNode.isChecked() && subsNode.isExpanded())
                        {
                            subsNode.getParent().moveChild(subsNode.getIndex(), 0);
                            // Removing through the iterator lets the walk go on without a
                            // ConcurrentModificationException.
                            iterator.remove();
                            // Renumbers starting at the node's index as read after moveChild. If
                            // the list held nodes at indices 0..3 and that index is 1, the list
                            // now has three nodes, and positions 1 and 2 get indices 1 and 2.
                            for(int i=subsNode.getIndex();i<allSubList.size();i++)
                            {
                                allSubList.get(i).setIndex(i);
                            }
                        }
                    }
                }
            } else
            if (hInfo.item.getDepth()==1)
            {
                // Depth 1 only passes the name to the popup; refreshSubs below still runs and
                // dismisses it.
                if (dialog != null) {
                    dialog.applyGroupName(hInfo.item.getGroupName());
                    ToastUtils.showToast(context, R.string.mall_create_new_group);
                }
            } else {
                //移动到该分组中
                for (List<GroupNode> allSubList : groupLists) {
                    Iterator<GroupNode> iterator = allSubList.iterator();
                    while (iterator.hasNext()) {
                        GroupNode subsNode = iterator.next();
                        // A node is moved to the top of its parent and dropped from the list only
                        // when it is checked, expanded and in a group whose id differs from the
                        // tapped group's.
                        if (subsNode.isChecked() && subsNode.isExpanded()
                                && subsNode.getParent().getGroupItem().getGid() != hInfo.item.getGroupItem().getGid()) {
                            subsNode.getParent().moveChild(subsNode.getIndex(), 0);
                            iterator.remove();
                            for (int i = subsNode.getIndex(); i < allSubList.size(); i++) {
                                allSubList.get(i).setIndex(i);
                            }
                        }
                        // Any checked node from another group is merged into the tapped node,
                        // expanded or not, so one node can be both moved and merged in a single
                        // pass.
                        if (subsNode.isChecked()
                                && subsNode.getParent().getGroupItem().getGid() != hInfo.item.getGroupItem().getGid()) {
                            hInfo.item.merge(subsNode);
                        }
                    }
                }
                ToastUtils.showToast(context, R.string.subs_group_success);
            }
            // Runs for every depth, after the lists have been changed.
            refreshSubs();
            if (listener != null) {
                listener.onChanged();
            }
        }
    }

    private void logGroupAction(int depth)
    {
        // Depth 0 counts as all content, depths 1 and 2 as group recommendations, and any other
        // depth as others.
        if (depth == 0)
        {
            EventTracker.trackAllClick();
        } else
        if (depth == 1 || depth == 2)
        {
            EventTracker.trackGroupRecommendClick();
        } else
        {
            EventTracker.trackOthersClick();
        }
    }

    public void refreshSubs()
    {
        Context act = context;
        // A manage-center host refreshes its own groups; any other context falls back to the
        // global subscription refresh.
        if (act != null && act instanceof SubsManageCenterActivity) {
            ((SubsManageCenterActivity) act).refreshGroups();
        } else {
            FeedViewHelper.refreshSubscribe();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        // A service request with code 38 is queued after each refresh.
        ResultHolder holder = new ResultHolder();
        holder.code = 38;
        PrisTaskManager.getInstance().queueServiceRequest(holder);
    }

    public void setListener(GroupChangeListener listener) {
        this.listener = listener;
    }
}
