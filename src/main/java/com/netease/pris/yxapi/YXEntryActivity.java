package com.netease.pris.yxapi;

import com.netease.pris.app.PrisApp;

import im.yixin.sdk.api.a_2;
import im.yixin.sdk.api.b_2;
import im.yixin.sdk.api.c;
import im.yixin.sdk.api.e;
import im.yixin.sdk.api.l;

import java.util.HashSet;

/**
 * 易信接口Activity
 * 
 *
 */
public class YXEntryActivity extends c {
    
    /**
     * This is a static set, so a listener stays registered for the life of the process until
     * removeListener is called. Each listener receives every share result.
     */
    private static HashSet<ShareCallback> listeners = new HashSet<ShareCallback>();
    
    /**
     * Incoming requests are ignored here.
     */
    @Override
    public void a(a_2 req) {
    };

    @Override
    public void a(b_2 resp) {
        // Only responses of type l are passed to listeners. A null response or any other type
        // skips them, but the activity still finishes.
        if (resp != null && resp instanceof l) {
            //分享结果
            for (ShareCallback callback : listeners) {
                // A code of 0 counts as success. Any other value goes to onError together with
                // resp.b.
                if (resp.a == 0) {
                    callback.onSuccess(resp.c);
                } else {
                    callback.onError(resp.c, resp.b);
                }
            }
        }
        // Runs on every path, so the activity closes after each response.
        finish();
    }

    @Override
    protected e a() {
        return PrisApp.getInstance().getYixinApi();
    }
    
    /**
     * 添加回调
     */
    public static void addListener(ShareCallback callback) {
        // The contains check only skips a duplicate; HashSet.add would ignore it anyway. Null is
        // never stored.
        if (callback != null && !listeners.contains(callback)) {
            listeners.add(callback);
        }
    }
    
    /**
     * 移除回调
     */
    public static void removeListener(ShareCallback callback) {
        listeners.remove(callback);
    }

}
