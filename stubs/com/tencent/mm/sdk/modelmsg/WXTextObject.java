// Stand-in for WeChat's old SDK (com.tencent.mm.sdk), which no registry serves: text to share.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {

    public String text;
}
