// Stand-in for the Yixin share SDK (im.yixin.sdk), which no registry serves: the channel message Yixin sends on start.
package im.yixin.sdk.channel;

public class YXMessageProtocol {

    private final String action;

    public YXMessageProtocol(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
