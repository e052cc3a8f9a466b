/*
 * Saves the in-memory sub-center state of one category under the current user name, and when the
 * given subscription is a book status entry, stamps it with the current time as its refresh time
 * and writes that to the subscription database.
 */
package com.netease.service.request;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.task.Task;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.DataSubCenter;
import com.netease.pris.atom.data.IGroupable;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.SubCenterStore;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.service.task.ServiceFacade;

public class SubscribeCacheRefreshTask extends Task {
    DataCategory category;
    Subscribe subscribe;

    public SubscribeCacheRefreshTask(DataCategory category, Subscribe subscribe) {
        super(0);
        this.category = category;
        this.subscribe = subscribe;
    }

    @Override
    public void execute() {
        DataSubCenter<IGroupable> subCenter = DataCenter.getDataSubCenter(this.category);
        SubCenterStore.saveSubCenterState(ShareTextHelper.getContext(), ServiceFacade.getInstance().getUserName(), subCenter);
        // A null subscribe only skips the refresh-time update; the sub-center state has already
        // been saved.
        if (this.subscribe != null && this.subscribe.isBookStatus()) {
            this.subscribe.setRefreshTime(System.currentTimeMillis());
            SubscribeDbManager.updateSubscribeRefresh(ShareTextHelper.getContext(), subscribe);
        }
    }

}
