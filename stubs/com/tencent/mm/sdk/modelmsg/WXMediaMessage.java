// Stand-in for WeChat's old SDK (com.tencent.mm.sdk), which no registry serves: a message with a media object.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
