/*
 * Common base for the social requests. Every subclass gets a JsonResultTask delivery. Unless
 * overridden, onMessage turns any message into notifyFailure with the same code and object, and
 * onBackgroundMessage ignores the reply. Subclasses build a request in execute, hand it to
 * sendRequest, and parse the result in their own onBackgroundMessage.
 */
package com.netease.pris.social.request;

import com.netease.framework.http.BaseRequest;
import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.DeliveryTask;

public abstract class SocialRequest extends CallbackTask {

    protected SocialRequest(int taskId) {
        super(taskId);
    }

    @Override
    public DeliveryTask createDelivery(Object listener, int msgReturn, int msgError) {
        return new JsonResultTask(this, listener, msgReturn, msgError);
    }

    @Override
    protected void onMessage(int what, Object msg) {
        // Subclasses that call onMessage(0, null) for a bad reply without overriding it, such as
        // TopicRequest, end up here.
        notifyFailure(what, msg);
    }

    @Override
    protected void onBackgroundMessage(int what, Object msg) {

    }

    /**
     * Hands the request to the task's delivery, which sends it and reports back through
     * onBackgroundMessage / onMessage.
     */
    protected void sendRequest(BaseRequest request) {
        deliver(request);
    }

}
