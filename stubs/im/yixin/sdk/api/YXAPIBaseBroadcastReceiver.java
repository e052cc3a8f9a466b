// Stand-in for the Yixin share SDK (im.yixin.sdk), which no registry serves: receiver of Yixin's start broadcast, on
// which the app registers itself.
package im.yixin.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import im.yixin.sdk.channel.YXMessageProtocol;

public abstract class YXAPIBaseBroadcastReceiver extends BroadcastReceiver {

    protected abstract String getAppId();

    protected void onAfterYixinStart(YXMessageProtocol channel) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onAfterYixinStart(new YXMessageProtocol(intent == null ? null : intent.getAction()));
    }
}
