/*
 * Receives Alipay's callback intents, hands them to the app's Alipay API, and forwards each share
 * response to every registered listener before closing itself. The listener set is static, so
 * registrations outlive any single instance and must be removed by their owners.
 */
package com.netease.pris.apshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.share.sdk.openapi.BaseReq;
import com.alipay.share.sdk.openapi.BaseResp;
import com.alipay.share.sdk.openapi.IAPAPIEventHandler;
import com.netease.pris.app.PrisApp;

import java.util.HashSet;

/**
 * 支付宝回调入口：分享结果按 transaction 转给登记的监听者，每条路径都以 finish() 结束。
 */
public class ShareEntryActivity extends Activity implements IAPAPIEventHandler {

    /**
     * The set is shared by all instances. Duplicates are judged by each listener's own equals and
     * hashCode.
     */
    private static HashSet<ShareResultListener> listeners = new HashSet<ShareResultListener>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // When the intent is not handled, or handling it throws, the activity closes at once.
            if (!PrisApp.getInstance().getAlipayApi().handleIntent(getIntent(), this)) {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Replacing the stored intent keeps getIntent in step with the latest callback.
            setIntent(intent);
            if (!PrisApp.getInstance().getAlipayApi().handleIntent(intent, this)) {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp != null) {
            // Every listener hears every response and must filter by transaction. An errCode other
            // than OK goes to onFailure along with errStr.
            for (ShareResultListener listener : listeners) {
                if (resp.errCode == BaseResp.OK) {
                    listener.onSuccess(resp.transaction);
                } else {
                    listener.onFailure(resp.transaction, resp.errStr);
                }
            }
        }
        finish();
    }

    /**
     * 重复和 null 的登记被忽略
     */
    public static void addListener(ShareResultListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(ShareResultListener listener) {
        listeners.remove(listener);
    }
}
