// Stand-in for the Yixin share SDK (im.yixin.sdk), which no registry serves: an image to share.
package im.yixin.sdk.api;

public class YXImageMessageData implements YXMessage.YXMessageData {

    public String imagePath;
    public String imageUrl;
}
