/*
 * Lists subscription sources, mixing plain sources with sub-category rows, and binds each row
 * through a SubscribeHolder. Tapping a sub-category opens its source list. On a source row, the
 * add button queues a subscribe task, the added button deletes the local entry and queues a
 * default-subscribe task, and a tap elsewhere opens the source's detail page. Both button paths
 * record task id to source id in addedIds, which the holder reads to keep a pending spinner on the
 * row. Clicks are logged according to the Subscribe passed to setSubscribe.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.activity.SubsSourceActivity;
import com.netease.pris.activity.SubsSourceListActivity;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.image.ClickGuard;
import com.netease.pris.stat.EventTracker;
import com.netease.service.request.ResultHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SubscribeAdapter extends BaseAdapter implements
        View.OnClickListener {

    private Subscribe subscribe;
    /**
     * The holder scans the values to decide whether a row shows the pending spinner.
     */
    Map<Integer, String> addedIds = new HashMap<>(); // request id -> source id
    private Context context;

    private LayoutInflater inflater;
    private List<Subscribe> items;
    private String category;

    public SubscribeAdapter(Context context, List<Subscribe> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Sub-category rows are type 1 and use their own layout, and all other rows are type 0; a
        // null or empty list also gives 0.
        return items != null && items.size() > 0 ? items.get(position)
                .isSubCategory() ? 1 : 0 : 0;
    }

    @Override
    public int getCount() {
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed through getItem; it returns null for every position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        int type = getItemViewType(position);
        SubscribeHolder holder;
        if (view == null) {
            holder = new SubscribeHolder(this);
            switch (type) {
                case 0:
                    view = inflater.inflate(R.layout.info_sub_item,
                            viewGroup, false);
                    break;
                case 1:
                    view = inflater.inflate(
                            R.layout.info_category_subs_item, viewGroup, false);
                    break;
                default:
                    break;
            }
            // initViews wires the add and added buttons only for type 0 rows.
            holder.initViews(view, type);
            if (view != null) {
                view.setTag(holder);
            }
        }
        else {
            holder = (SubscribeHolder) view.getTag();
        }
        holder.item = items.get(position);
        holder.bindData(items.get(position));
        // The whole row also sends its clicks here. Its id matches neither button, so a tap on the
        // row reaches the detail branch.
        view.setOnClickListener(this);
        return view;
    }

    public void setSubscribe(Subscribe subs)
    {
        subscribe = subs;
    }


    @Override
    public void onClick(View view) {
        if (ClickGuard.isFastClick(view)) {
            return;
        }
        Object holder = view.getTag();
        if (holder != null && holder instanceof SubscribeHolder) {
            SubscribeHolder hInfo = (SubscribeHolder) holder;
            int id = view.getId();
            if (hInfo.item == null) {
                return;
            }
            // Logged before any action, using the subscribe set by setSubscribe.
            logClick(id, hInfo, subscribe);
            // A sub-category opens its list activity whichever view was clicked.
            if (hInfo.item.isSubCategory()) {
                SubsSourceListActivity.launch(context, hInfo.item.getTitle(),
                        hInfo.item.getLink_Alernate());
            } else {
                if (id == hInfo.addLayout.getId()) {
                    if (hInfo.item == null) {
                        return;
                    }
                    // Before queuing, a service request with code 37 carrying the source is
                    // posted, and the row switches to the spinner by hiding both buttons.
                    postSubscribeEvent(hInfo.item);
                    hInfo.addLayout.setVisibility(View.GONE);
                    hInfo.addedLayout.setVisibility(View.GONE);
                    hInfo.progressBar.setVisibility(View.VISIBLE);
                    int taskId = PrisTaskManager.getInstance().queueSubscribeWithFlag(
                            hInfo.item, 15);
                    // The task id maps to the source id, so bindData keeps the spinner even after
                    // the row is recycled.
                    addedIds.put(Integer.valueOf(taskId), hInfo.item.getId());
                    EventTracker.trackPoint("", new String[]{
                            hInfo.item.getId(),
                            hInfo.item.isCustomContent() ? "" : ""});
                } else
                if (id == hInfo.addedLayout.getId()) {
                    if (hInfo.item == null) {
                        return;
                    }
                    postSubscribeEvent(hInfo.item);
                    hInfo.addLayout.setVisibility(View.GONE);
                    hInfo.addedLayout.setVisibility(View.GONE);
                    hInfo.progressBar.setVisibility(View.VISIBLE);
                    // Unsubscribing deletes the local entry first, then queues a default-subscribe
                    // task whose id is recorded the same way.
                    DataCenter.delete(DataCategory.Subscribe,
                                                hInfo.item.getId());
                    EventTracker.trackMsDelete();
                    int taskId = PrisTaskManager.getInstance().queueDefaultSubscribe();
                    addedIds.put(Integer.valueOf(taskId), hInfo.item.getId());

                } else {
                    // The category from setCategory is stored on the item before its detail page
                    // opens.
                    hInfo.item.setCategory(category);
                    SubsSourceActivity.open(context, hInfo.item);
                }

            }
        }

    }

    public void logClick(int id, SubscribeHolder hInfo, Subscribe other)
    {
        // Nothing is logged when no subscribe was set. When its id or title equals the empty
        // string, clicks count as recommend clicks; otherwise they count as category clicks, with
        // sub-category taps counted separately.
        if (other != null) {
            if ("".equals(other.getId())
                                    || "".equals(other.getTitle())) {
                if(id == hInfo.addLayout.getId())
                {
                    EventTracker.trackRecommendAddClick();
                } else
                if(id == hInfo.addedLayout.getId())
                {
                    EventTracker.trackCancelClick();
                } else
                {
                    EventTracker.trackRecommendDetailClick();
                }
            } else {
                if (hInfo.item.isSubCategory())
                {
                    EventTracker.trackMiniCategoryClick();
                } else
                if(id == hInfo.addLayout.getId())
                {
                    EventTracker.trackCategoryAddClick();
                } else
                if(id == hInfo.addedLayout.getId())
                {
                    EventTracker.trackCancelClick();
                } else
                {
                    EventTracker.trackCategoryDetailClick();
                }
            }
        }
    }

    public void setCategory(String category) {
        this.category = category;
    }

    private void postSubscribeEvent(Subscribe subs) {
        ResultHolder request = new ResultHolder();
        request.code = 37;
        request.data = subs;
        PrisTaskManager.getInstance().queueServiceRequest(request);
    }

    /**
     * Returns the map's key set, a live view of the pending task ids.
     */
    public Set<Integer> getAddedIds() {
        return addedIds.keySet();
    }
}
