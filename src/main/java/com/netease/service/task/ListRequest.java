/*
 * Sends a statistics report request for a list of ids with start, limit and sort paging, using the
 * single task id 1301. execute() waits, by re-queuing through ServiceFacade, until the config is
 * loaded and a statistics report URL exists. It then builds the request through
 * ProtocolRequestFactory. Responses are delivered as a plain DeliveryTask.
 */
package com.netease.service.task;

import com.netease.framework.http.BaseRequest;
import com.netease.framework.task.DeliveryTask;
import com.netease.pris.config.PrisConfig;
import com.netease.pris.protocol.ProtocolRequestFactory;
import com.netease.info.DatabaseHelper;

import java.util.List;

public class ListRequest extends ProtocolRequest {
    BaseRequest request;
    List<String> ids;
    DatabaseHelper options;
    int start;
    int limit;
    int sort;

    /**
     * Fixes the task id at 1301, the only id that execute() builds a request for.
     */
    public static ListRequest create(List<String> ids, DatabaseHelper options, int start, int limit, int sort) {
        return new ListRequest(ids, options, start, limit, sort, 1301);
    }

    protected ListRequest(List<String> ids, DatabaseHelper options, int start, int limit, int sort, int taskId) {
        super(taskId);
        this.ids = ids;
        this.options = options;
        this.start = start;
        this.limit = limit;
        this.sort = sort;
    }

    BaseRequest buildRequest() {
        return ProtocolRequestFactory.createStatisticsReportRequest(ids, options, start, limit, sort);
    }

    @Override
    public void execute() {
        boolean ensured = PrisConfig.ensureLoaded();
        // Both conditions must hold before sending. Otherwise the request goes back to
        // ServiceFacade's queue.
        if(!ensured || null == com.netease.pris.config.PrisConfig.getStatisticsReportUrl()) {
            ServiceFacade.getInstance().enqueueRequest(this);
            return;
        }
        BaseRequest request = null;
        switch (getTaskId()) {
        case 1301:
            request = buildRequest();
            break;
        default:
            break;
        }

        // Reached only for task ids other than 1301, which simply finish without sending.
        if (request == null) {
            finish();
        } else {
            this.request = request;
            sendRequest(this.request);
        }

    }

    @Override
    public DeliveryTask createDelivery(Object lhs, int messageId, int priority) {
        return new DeliveryTask(this, lhs, messageId, priority);
    }

}
