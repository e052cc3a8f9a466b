// Stand-in for the Yixin share SDK (im.yixin.sdk), which no registry serves: the app-facing API
// (the obfuscated im.yixin.sdk.api.e of the callers).
package im.yixin.sdk.api;

import android.content.Intent;

public interface IYXAPI {

    boolean registerApp();

    boolean isYXAppInstalled();

    boolean sendRequest(BaseReq req);

    boolean handleIntent(Intent intent, IYXAPIEventHandler handler);
}
