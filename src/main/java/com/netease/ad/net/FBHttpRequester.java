package com.netease.ad.net;

import com.netease.ad.response.AdResponse;

/**
 * A request to the ad server. The ad service is a plain stand-in here: nothing is sent, and the
 * listener is told at once that the request failed.
 */
public class FBHttpRequester {

    protected final String url;
    private boolean cancelled;

    public FBHttpRequester(String url) {
        this.url = url;
    }

    public void StartRequest(IAdResponseListener listener) {
        if (listener != null && !cancelled) {
            listener.OnAdRequestComplete(createFailure());
        }
    }

    protected AdResponse createFailure() {
        return new AdResponse(-1);
    }

    public void cancel(boolean interrupt) {
        cancelled = true;
    }
}
