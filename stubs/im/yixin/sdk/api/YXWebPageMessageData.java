// Stand-in for the Yixin share SDK (im.yixin.sdk), which no registry serves: a web page to share.
package im.yixin.sdk.api;

public class YXWebPageMessageData implements YXMessage.YXMessageData {

    public String webPageUrl;
}
