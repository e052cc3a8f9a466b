// Stand-in for the Alipay share SDK (com.alipay.share.sdk): a message with a media object.
package com.alipay.share.sdk.openapi;

public class APMediaMessage {

    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public String thumbUrl;
    public IMediaObject mediaObject;

    public APMediaMessage() {
    }

    public APMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
