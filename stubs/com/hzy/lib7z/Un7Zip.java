// Stand-in for lib7z (com.hzy.lib7z, a native 7-Zip wrapper that is not served): it would unpack the native player's
// libraries; the player here is a stand-in with no native libraries, so there is nothing to unpack and it reports success.
package com.hzy.lib7z;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.privilin.hmcp.listeners.OnInitCallBackListener;

public class Un7Zip {
    public static void extractLibraries(Context context, final OnInitCallBackListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.success();
            }
        });
    }
}
