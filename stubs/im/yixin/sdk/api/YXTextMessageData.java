// Stand-in for the Yixin share SDK (im.yixin.sdk), which no registry serves: text to share.
package im.yixin.sdk.api;

public class YXTextMessageData implements YXMessage.YXMessageData {

    public String text;
}
