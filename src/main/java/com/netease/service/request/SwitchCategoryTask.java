/*
 * Fetches category switch settings and reports them as an AppSwitchCategory.
 */
package com.netease.service.request;

import com.netease.framework.http.PrisRequest;
import com.netease.pris.atom.data.AppSwitchCategory;
import com.netease.pris.social.request.SocialRequest;

import org.json.JSONObject;

public class SwitchCategoryTask extends SocialRequest {
    protected SwitchCategoryTask() {
        super(71);
    }

    public static SwitchCategoryTask create() {
        return new SwitchCategoryTask();
    }

    @Override
    public void execute() {
        PrisRequest request = new PrisRequest("/switchCategory.atom");
        sendRequest(request);
    }

    @Override
    protected void onBackgroundMessage(int event, Object data) {
        if (data != null && (data instanceof JSONObject)) {
            AppSwitchCategory category = new AppSwitchCategory((JSONObject)data);
            notifySuccess(0, category);
        } else {
            // A non-JSON reply goes straight to the base class handler, because this class's own
            // onMessage does nothing.
            super.onMessage(event, data);
        }
    }

    /**
     * Empty override, so only the explicit super call above reaches the base handling.
     */
    @Override
    protected void onMessage(int event, Object data) {
    }
}
