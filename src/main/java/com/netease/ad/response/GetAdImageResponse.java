package com.netease.ad.response;

import com.netease.ad.pic.tool.GifFrame;

/**
 * Answer of an image request: the decoded frames.
 */
public class GetAdImageResponse extends AdResponse {

    public GifFrame gifFrame;

    public GetAdImageResponse(int result, GifFrame gifFrame) {
        super(result);
        this.gifFrame = gifFrame;
    }
}
