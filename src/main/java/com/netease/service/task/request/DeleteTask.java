package com.netease.service.task.request;

import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.DeliveryTask;
import com.netease.service.task.ProtocolRequest;
import com.netease.util.UrlEncoder;

/**
 * Tells the server that the user is not interested in a headline article, so it is left out of
 * later headline pages. The answer is not parsed.
 */
public class DeleteTask extends ProtocolRequest {

    private final String articleId;

    private DeleteTask(String articleId) {
        super(0);
        this.articleId = articleId;
    }

    public static DeleteTask create(String articleId) {
        return new DeleteTask(articleId);
    }

    @Override
    public void execute() {
        if (articleId == null) {
            finish();
            return;
        }
        sendRequest(new PrisRequest("/deleteHeadline.atom?id=" + UrlEncoder.encode(articleId)));
    }

    @Override
    public DeliveryTask createDelivery(Object data, int priority, int group) {
        return new DeliveryTask(this, data, priority, group);
    }
}
