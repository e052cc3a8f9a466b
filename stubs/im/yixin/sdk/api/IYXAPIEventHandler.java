// Stand-in for the Yixin share SDK (im.yixin.sdk), which no registry serves: receiver of requests and responses.
package im.yixin.sdk.api;

public interface IYXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
