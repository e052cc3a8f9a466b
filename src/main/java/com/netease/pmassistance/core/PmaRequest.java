/*
 * Captures the calling app's package name at construction, along with that package's signature
 * looked up through DeviceUtil and the tag and payload the caller supplies. token is the only
 * field set later, through setToken, and it stays null until then.
 */
package com.netease.pmassistance.core;

import android.content.Context;

import com.netease.pmassistance.net.DeviceUtil;

/**实体类
 *保存了请求相关的数据
 */
public final class PmaRequest{
    private String token;
    private String packageName;
    private String signature;
    private String tag;
    private String payload;

    /**
     * mContext must be non-null, because its package name is read straight away and then used for
     * the signature lookup.
     */
    public PmaRequest(Context mContext,String mTag,String mPayload){
        this.packageName = mContext.getPackageName();
        this.signature = DeviceUtil.getSignature(mContext,this.packageName);
        this.tag = mTag;
        this.payload = mPayload;
    }

    public final String getPackageName(){
        return packageName;
    }

    public final void setToken(String newToken) {
        token = newToken;
    }

    public final String getSignature() {
        return signature;
    }

    public final String getTag(){
        return tag;
    }

    public final String getPayload() {
        return payload;
    }

    public final String getToken(){
        return token;
    }
}
