// Stand-in for the Alipay share SDK (com.alipay.share.sdk): no Alipay app is reachable here, so the
// API reports the app as absent and sends nothing.
package com.alipay.share.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class APAPIFactory {

    public static IAPApi createZFBApi(Context context, String appId, boolean checkSignature) {
        return new IAPApi() {
            @Override
            public boolean isZFBAppInstalled() {
                return false;
            }

            @Override
            public boolean isZFBSupportAPI() {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IAPAPIEventHandler handler) {
                return false;
            }
        };
    }
}
