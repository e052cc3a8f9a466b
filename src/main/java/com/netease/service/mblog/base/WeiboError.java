/*
 * Describes one failed third-party request: the account type, a numeric code and any server text.
 * It also holds three token flags, which callers set after parsing the server answer and which
 * needsRebind reads together.
 */
package com.netease.service.mblog.base;

/**
 * 第三方帐号请求的错误：帐号类型、错误码、服务端错误码与提示文字。
 * 令牌失效、过期或需重新登录时 needsRebind() 为真。
 */
public class WeiboError {

    /** 帐号类型 */
    public int type;
    /** 错误码（网络码或服务端数字码） */
    public int code;
    /** 服务端错误码文字 */
    public String errorCode;
    /** 服务端错误字段 */
    public String serverCode;
    public String errorDetail;
    public String message;
    public String uid;

    private boolean invalidToken;
    private boolean tokenExpired;
    private boolean needsRelogin;

    public WeiboError(int type) {
        this.type = type;
    }

    public WeiboError(int type, int code, String errorDetail, String message) {
        this.type = type;
        this.code = code;
        this.errorDetail = errorDetail;
        this.message = message;
    }

    /**
     * 通用错误提示
     */
    public static String getDefaultMessage(int code) {
        switch (code) {
            case -5:
                return "网络无响应";
            case -1:
                return "请求出错";
            default:
                return "未知错误";
        }
    }

    public String getMessage() {
        // An explicit message takes precedence. Without one, the code picks a default text: -5 and
        // -1 have their own texts, and any other code gets the generic one.
        return message != null ? message : getDefaultMessage(code);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setInvalidToken(boolean invalidToken) {
        this.invalidToken = invalidToken;
    }

    public void setTokenExpired(boolean tokenExpired) {
        this.tokenExpired = tokenExpired;
    }

    public void setNeedsRelogin(boolean needsRelogin) {
        this.needsRelogin = needsRelogin;
    }

    public boolean needsRebind() {
        // True if any one of the three flags is set; all start false, so a plain error never asks
        // for rebinding.
        return invalidToken || tokenExpired || needsRelogin;
    }
}
