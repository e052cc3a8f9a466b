package com.netease.ad.net;

import com.netease.ad.response.AdResponse;
import com.netease.ad.response.GetAdImageResponse;

/**
 * Downloads an ad image. The ad service is a stand-in: no image is fetched, and the answer is a
 * failed GetAdImageResponse.
 */
public class AdImageRequester extends FBHttpRequester {

    private final boolean hasFrame;

    public AdImageRequester(String url, boolean hasFrame) {
        super(url);
        this.hasFrame = hasFrame;
    }

    @Override
    protected AdResponse createFailure() {
        return new GetAdImageResponse(-1, null);
    }
}
