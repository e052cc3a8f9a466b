// Stand-in for the Yixin share SDK (im.yixin.sdk), which no registry serves: the share request and its response.
package im.yixin.sdk.api;

public class SendMessageToYX {

    public static class Req extends BaseReq {
        public YXMessage message;
        public int scene;
    }

    public static class Resp extends BaseResp {
    }
}
