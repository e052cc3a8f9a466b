// Stand-in for the Alipay share SDK (com.alipay.share.sdk): the share request and its response.
package com.alipay.share.sdk.openapi;

public class SendMessageToZFB {

    public static class Req extends BaseReq {
        public static final int ZFBSceneSession = 0;
        public static final int ZFBSceneTimeLine = 1;

        public APMediaMessage message;
        public int scene;
    }

    public static class Resp extends BaseResp {
    }
}
