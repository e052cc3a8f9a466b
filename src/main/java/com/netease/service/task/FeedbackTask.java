/*
 * Sends a feedback form for a session and turns the reply into a result. execute delivers the
 * request, the background handler reports success with a result object, and the foreground handler
 * passes any message it gets on as a failure.
 */
package com.netease.service.task;

import com.netease.framework.task.CallbackTask;
import com.netease.pris.protocol.PRISFbResultInfo;
import com.netease.pris.protocol.ProtocolRequestFactory;

public class FeedbackTask extends CallbackTask {
    private String contact;
    private String email;
    private String message;
    private String sessionKey;

    protected FeedbackTask(String contact, String email, String sessionKey) {
        super(2201);
        this.contact = contact;
        this.email = email;
        this.sessionKey = sessionKey;
    }

    @Override
    public void onBackgroundMessage(int what, Object obj) {

        // Only the exact reply text "true" gives a "success" result. Any other text is still
        // reported through notifySuccess, carrying a "failed" result.
        if (((String) obj).equals("true"))
            notifySuccess(0, new PRISFbResultInfo("success"));
        else
            notifySuccess(0, new PRISFbResultInfo("failed"));
    }

    @Override
    public void execute() {
        deliver(ProtocolRequestFactory.createFeedbackFormRequest(82007010L, 82007003L, sessionKey, contact, email, message));
    }

    @Override
    protected void onMessage(int what, Object arg1) {
        notifyFailure(what, arg1);
    }

}
