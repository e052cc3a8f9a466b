/*
 * Fetches points from "/getPoints.atom", optionally for one user. The response is accepted only as
 * a String. It is parsed into a JSONObject and delivered as success; anything else, including
 * unparsable text, becomes a failure with code 0.
 */
package com.netease.service.task;

import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.DeliveryTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PointsTask extends ProtocolRequest {

    protected PointsTask() {
        super(104);
    }

    private String userName;

    public static PointsTask create() {
        return new PointsTask();
    }

    /**
     * Points of the named user, asked with the same username parameter as the user-info request.
     */
    public static PointsTask create(String userName) {
        PointsTask task = new PointsTask();
        task.userName = userName;
        return task;
    }

    @Override
    public void execute() {
        BaseRequest request = new PrisRequest("/getPoints.atom");
        // Without a name the request carries no username parameter.
        if (userName != null) {
            request.addQueryParam("username", userName);
        }
        sendRequest(request);
    }

    @Override
    public DeliveryTask createDelivery(Object parameter, int platform, int code) {
        return new DeliveryTask(this, parameter, platform, code);
    }

    @Override
    protected void onBackgroundMessage(int platform, Object data) {
        JSONObject json = null;
        if (data != null && data instanceof String) {
            try {
                // A JSONException is printed and leaves json null, which leads to the failure
                // branch.
                json = new JSONObject((String)data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (json != null) {
            notifySuccess(0, json);
        } else {
            notifyFailure(0, null);
        }
    }
}
