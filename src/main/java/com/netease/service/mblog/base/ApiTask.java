package com.netease.service.mblog.base;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.task.CallbackTask;
import com.netease.pris.cache.WeiboAccountStore;

/**
 * A request to a third-party platform's open API. The task type picks the call; execute builds and
 * sends the request, and the answer comes back as text to onSuccess, or with the HTTP code to
 * onError. Results and errors go to the caller's LoginCallback through notifySuccess / notifyError.
 */
public abstract class ApiTask extends CallbackTask {

    protected ApiTask(int type) {
        super(type);
    }

    public int getType() {
        return getTaskId();
    }

    public abstract void onSuccess(String response);

    public abstract void onError(int httpCode, String response);

    protected void sendRequest(BaseRequest request) {
        deliver(request);
    }

    public void notifyError(int code, Object error) {
        notifyFailure(code, error);
    }

    /**
     * Keeps the account's login for the current user.
     */
    protected void saveLoginResult(LoginResult result) {
        WeiboAccountStore.saveLogin(ShareTextHelper.getContext(), null, result);
    }

    @Override
    protected void onBackgroundMessage(int what, Object data) {
        onSuccess(data instanceof String ? (String) data : null);
    }

    @Override
    protected void onMessage(int what, Object data) {
        onError(what, data instanceof String ? (String) data : null);
    }
}
