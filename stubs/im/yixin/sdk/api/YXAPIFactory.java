// Stand-in for the Yixin share SDK (im.yixin.sdk), which no registry serves: no Yixin app is reachable here, so the API
// reports the app as absent and sends nothing.
package im.yixin.sdk.api;

import android.content.Context;
import android.content.Intent;

public class YXAPIFactory {

    public static IYXAPI createYXAPI(Context context, String appId) {
        return new IYXAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean isYXAppInstalled() {
                return false;
            }

            @Override
            public boolean sendRequest(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IYXAPIEventHandler handler) {
                return false;
            }
        };
    }
}
