// Stand-in for the Yixin share SDK (im.yixin.sdk), which no registry serves: a request to the Yixin app.
package im.yixin.sdk.api;

public abstract class BaseReq {

    public String transaction;
}
