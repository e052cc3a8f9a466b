package com.netease.ad.response;

/**
 * Answer of an ad server request; iResult 0 is success.
 */
public class AdResponse {

    public int iResult;

    public AdResponse(int result) {
        this.iResult = result;
    }

    public boolean isSuccess() {
        return iResult == 0;
    }
}
