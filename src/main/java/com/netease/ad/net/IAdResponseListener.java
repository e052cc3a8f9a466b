package com.netease.ad.net;

import com.netease.ad.response.AdResponse;

/**
 * Receives the answer of an ad server request.
 */
public interface IAdResponseListener {

    void OnAdRequestComplete(AdResponse response);
}
