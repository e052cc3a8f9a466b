// Stand-in for the Alipay share SDK (com.alipay.share.sdk): the Alipay app's answer to a request.
package com.alipay.share.sdk.openapi;

public abstract class BaseResp {

    public static final int OK = 0;
    public static final int ERR_COMM = -1;
    public static final int ERR_USER_CANCEL = -2;
    public static final int ERR_SENT_FAILED = -3;

    public int errCode;
    public String errStr;
    public String transaction;
}
