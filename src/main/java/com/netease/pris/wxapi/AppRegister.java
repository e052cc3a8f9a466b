/*
 * On any broadcast it receives, registers the id held in appId with the WeChat API; a failure is
 * printed and otherwise ignored.
 */
package com.netease.pris.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String appId = "YOUR_WX_APP_ID";
        try {
            WXAPIFactory.createWXAPI(context, null).registerApp(appId);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
