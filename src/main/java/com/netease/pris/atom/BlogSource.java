/*
 * Lists the sources a blog entry can come from, each with a fixed integer code, and maps most of
 * them to a lowercase source name string.
 */
package com.netease.pris.atom;

public enum BlogSource {
    Normal(0),
    SinaMblog(1),
    NetEaseMblog(2),
    TencentMblog(3),
    RSS(4),
    QQZone(5),
    GoogleReader(6),
    YoudaoReader(7),
    YoudaoNote(8),
    BaiduWenku(9),
    SinaIAsk(10),
    WeiXinPublic(11),
    Unknown(-1);

    private final int code;

    BlogSource(int code) {
        this.code = code;
    }
    
    /**
     * Normal and Unknown fall to the default branch and return null; every other constant gets a
     * fixed lowercase name.
     */
    public String getSourceName() {
        String result = null;
        switch (this) {
            case GoogleReader: result = "googlereader";break;
            case NetEaseMblog: result = "neteasemblog";break;
            case QQZone: result = "qqzone";break;
            case RSS: result = "rss";break;
            case SinaIAsk: result = "sinaiask";break;
            case SinaMblog: result = "sinamblog";break;
            case YoudaoNote: result = "youdaonote";break;
            case TencentMblog: result = "baiduwenku";break;
            case YoudaoReader: result = "youdaoreader";break;
            case BaiduWenku: result = "baiduwenku";break;
            case WeiXinPublic: result = "weixinpublic";break;
            default:break;
        }
        return result;
    }
}
