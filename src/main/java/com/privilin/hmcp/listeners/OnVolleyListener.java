package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.BaseResult;

/**
 * Outcome of one request to the access server.
 */
public interface OnVolleyListener {
    void onSuccess(BaseResult result);

    void onError(int errorCode, String errorMessage);
}
