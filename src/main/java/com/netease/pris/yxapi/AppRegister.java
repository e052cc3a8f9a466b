/*
 * Broadcast receiver for Yixin's registration broadcast: getAppId supplies the app id string, and
 * once the Yixin client has started, that same id is registered through a new API object built on
 * the application context.
 */
package com.netease.pris.yxapi;

import com.netease.pris.app.PrisApp;

import im.yixin.sdk.api.YXAPIBaseBroadcastReceiver;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.channel.YXMessageProtocol;

/**
 * 接收易信注册广播
 * 
 *
 */
public class AppRegister extends YXAPIBaseBroadcastReceiver {
    
    @Override
    protected String getAppId() {
        return "YOUR_YIXIN_APP_ID";
    }

    @Override
    protected void onAfterYixinStart(YXMessageProtocol channel) {
        super.onAfterYixinStart(channel);
        //向易信注册AppKey
        YXAPIFactory.createYXAPI(PrisApp.getInstance().getApplicationContext(), "YOUR_YIXIN_APP_ID").registerApp();
    }
    
}
