// Stand-in for the Yixin share SDK (im.yixin.sdk), which no registry serves: a message with its data.
package im.yixin.sdk.api;

public class YXMessage {

    public interface YXMessageData {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public YXMessageData messageData;

    public YXMessage() {
    }

    public YXMessage(YXMessageData messageData) {
        this.messageData = messageData;
    }
}
