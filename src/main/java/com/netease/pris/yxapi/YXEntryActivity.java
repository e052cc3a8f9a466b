package com.netease.pris.yxapi;

import com.netease.pris.app.PrisApp;

import im.yixin.sdk.api.BaseReq;
import im.yixin.sdk.api.BaseResp;
import im.yixin.sdk.api.BaseYXEntryActivity;
import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;

import java.util.HashSet;

/**
 * 易信接口Activity
 * 
 *
 */
public class YXEntryActivity extends BaseYXEntryActivity {
    
    /**
     * This is a static set, so a listener stays registered for the life of the process until
     * removeListener is called. Each listener receives every share result.
     */
    private static HashSet<ShareCallback> listeners = new HashSet<ShareCallback>();
    
    /**
     * Incoming requests are ignored here.
     */
    @Override
    public void onReq(BaseReq req) {
    };

    @Override
    public void onResp(BaseResp resp) {
        // Only responses of type SendMessageToYX.Resp are passed to listeners. A null response or any other type
        // skips them, but the activity still finishes.
        if (resp != null && resp instanceof SendMessageToYX.Resp) {
            //分享结果
            for (ShareCallback callback : listeners) {
                // A code of 0 counts as success. Any other value goes to onError together with
                // resp.errStr.
                if (resp.errCode == 0) {
                    callback.onSuccess(resp.transaction);
                } else {
                    callback.onError(resp.transaction, resp.errStr);
                }
            }
        }
        // Runs on every path, so the activity closes after each response.
        finish();
    }

    @Override
    protected IYXAPI getIYXAPI() {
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
