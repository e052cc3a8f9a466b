// Stand-in for the Yixin share SDK (im.yixin.sdk), which no registry serves: the activity Yixin calls back into;
// it hands the intent to the API, which passes requests and responses to onReq / onResp.
package im.yixin.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class BaseYXEntryActivity extends Activity implements IYXAPIEventHandler {

    protected abstract IYXAPI getIYXAPI();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IYXAPI api = getIYXAPI();
        if (api == null || !api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        IYXAPI api = getIYXAPI();
        if (api == null || !api.handleIntent(intent, this)) {
            finish();
        }
    }
}
