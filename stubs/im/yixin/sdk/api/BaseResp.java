// Stand-in for the Yixin share SDK (im.yixin.sdk), which no registry serves: the Yixin app's answer to a request.
package im.yixin.sdk.api;

public abstract class BaseResp {

    public int errCode;
    public String errStr;
    public String transaction;
}
