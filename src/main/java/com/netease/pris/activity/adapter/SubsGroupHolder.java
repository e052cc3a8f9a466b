/*
 * Holds one row of the drag-sortable group list built by SubsDragAdapter: a group-name header plus
 * the group's child subscriptions as selectable tags. initViews wires the name container and the
 * tag layout to the adapter, and tags the container with this holder so a click can find the row's
 * node. bindData refills the header and the tags; on the first row it also shows the drag prompt
 * popup once the row has a height.
 */
package com.netease.pris.activity.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.settings.AppPrefs;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.flowlayout.FlowLayout;
import com.netease.pris.activity.view.flowlayout.TagAdapter;
import com.netease.pris.activity.view.flowlayout.TagFlowLayout;
import com.netease.pris.atom.data.Feed;
import com.netease.pris.atom.data.Group;
import com.netease.pris.atom.data.IGroupable;
import com.netease.pris.fragments.widgets.GroupNode;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

class SubsGroupHolder {

    final SubsDragAdapter adapter;

    SubsGroupHolder(SubsDragAdapter adapter) {
        this.adapter = adapter;
        dragEnabled = false;
        // Each tag is a TextView inflated under the tag layout. The child's item is cast to Feed,
        // so every child must wrap a Feed.
        tagAdapter = new TagAdapter<GroupNode>() {

            @Override
            public View getView(FlowLayout parent, int position, GroupNode t) {
                LayoutInflater mInflater = adapter.inflater;
                TagFlowLayout layout = tagLayout;
                TextView tv = (TextView) mInflater.inflate(R.layout.item_sub_name,
                        layout, false).findViewById(R.id.tv_sub_name);
                String title = ((Feed)t.getGroupItem()).getTitle();
                if (title != null) {
                    // Titles longer than six characters keep their first five plus an ellipsis, so
                    // "ABCDEFGH" shows "ABCDE...", while a six-character title stays whole.
                    if (title.length() > 6) {
                        tv.setText(title.substring(0, 5) + "...");
                    } else {
                        tv.setText(title);
                    }
                    // The node is set as the tag only when there is a title; onTagClick ignores
                    // views without a tag.
                    tv.setTag(t);
                }
                return tv;
            }

        };
    }

    GroupNode item;
    TagFlowLayout tagLayout;
    TagAdapter<GroupNode> tagAdapter;
    View dragHandle;
    ImageView editIcon;
    ImageView dragIcon;
    TextView nameView;
    LinearLayout nameContainer;
    /**
     * Becomes true once the row has been measured and the prompt shown; until then the first row
     * defers the prompt.
     */
    boolean dragEnabled;
    View rootView;

    public void initViews(View rootView) {
        tagLayout = (TagFlowLayout) rootView.findViewById(R.id.id_flowlayout);
        dragHandle = rootView.findViewById(R.id.drag_handle);
        nameView = (TextView) rootView.findViewById(R.id.tv_group_name);
        nameContainer = (LinearLayout)rootView.findViewById(R.id.ll_group_name);
        editIcon = (ImageView)rootView.findViewById(R.id.iv_edit_group_name);
        dragIcon = (ImageView)rootView.findViewById(R.id.iv_drag);
        // The adapter receives the name clicks and tag clicks of every row.
        nameContainer.setOnClickListener(adapter);
        tagLayout.setOnTagClickListener(adapter);
        nameContainer.setTag(this);
    }

    public void bindData(GroupNode item, int position) {
        IGroupable groupItem = item.getGroupItem();
        List<GroupNode> subItems = item.getChildNodes();
        // The prompt appears only for the first row, when it is not already showing and the
        // long-press preference is off. changeListener must be set before this runs.
        if (position == 0 && !adapter.changeListener.isShowing() && !AppPrefs.isDragLongPress()) {
            if (dragEnabled) {
                adapter.changeListener.showBelow(dragIcon);
            } else {
                enableDragLater();
            }
        }
        // Group rows show the group title, and the cast requires the item to be a Group; other
        // rows hide the header.
        if (item.isGroup())
        {
            nameContainer.setVisibility(View.VISIBLE);
            Group group = (Group)groupItem;
            nameView.setText(group.getTitle());
        } else
        {
            nameContainer.setVisibility(View.GONE);
        }
        tagAdapter.setItems(subItems);
        tagLayout.setAdapter(tagAdapter);
        // Collects the positions of checked children so the tag layout marks them as selected;
        // children checked at 0 and 2 give {0, 2}.
        Set<Integer> selected = new HashSet<Integer>();
        for(int i=0;i<subItems.size();i++)
        {
            if (subItems.get(i).isChecked())
            {
                selected.add(Integer.valueOf(i));
            }
        }
        tagAdapter.setSelected(selected);
    }

    public void enableDragLater() {
        // new Handler() binds to the calling thread's Looper, so this must run on the UI thread.
        final Handler handler = new Handler();
        // Waits until the row has been laid out before showing the drag prompt
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first check runs after 300 ms, then every 100 ms until rootView has a
                // height. rootView is set by the adapter's getView.
                if (rootView.getHeight() > 0) {
                    adapter.changeListener.showBelow(dragIcon);
                    dragEnabled = true;
                }
                else {
                    handler.postDelayed(this, 100);
                }
            }
        }, 300);
    }
}
