/*
 * Fetches update information: execute delivers a request built by UpdateConfig, and the background
 * handler parses the text reply into an UpdateDesc and reports it as a bundle. A null reply is
 * routed through onMessage, which reports failure.
 */
package com.netease.service.request;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.task.CallbackTask;
import com.netease.update.UpdateConfig;
import com.netease.update.UpdateDesc;

import java.io.ByteArrayInputStream;

public class CheckUpdateTask extends CallbackTask {

    public CheckUpdateTask() {
        super(1630);
    }

    @Override
    protected void onMessage(int arg0, Object arg1) {
        notifyFailure(arg0, arg1);

    }

    @Override
    protected void onBackgroundMessage(int arg0, Object arg1) {
        if (arg1 == null) {
            onMessage(0, null);
        } else {
            String text = String.valueOf(arg1);
            ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes());
            UpdateDesc desc = new UpdateDesc();
            try {
                // Parse errors are swallowed, so a reply that fails to parse still yields success
                // with whatever the UpdateDesc holds.
                desc.parse(in);
            } catch (Exception ex) {
            }
            notifySuccess(1, UpdateConfig.buildBundle(desc));
        }
    }

    @Override
    public void execute() {
        deliver(UpdateConfig.createEasyeyeRequest(ShareTextHelper.getContext()));
    }

}
