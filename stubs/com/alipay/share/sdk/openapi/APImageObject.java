// Stand-in for the Alipay share SDK (com.alipay.share.sdk): an image to share.
package com.alipay.share.sdk.openapi;

public class APImageObject implements APMediaMessage.IMediaObject {

    public String imagePath;
    public String imageUrl;
}
