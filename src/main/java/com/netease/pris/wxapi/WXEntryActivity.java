/*
 * Receives WeChat SDK results: each intent goes to the shared API, which calls back onReq or
 * onResp on this activity. Login authorisation responses are forwarded to PrisWXEntryActivity.
 * Message-send responses are fanned out to every WXSendCallback in a static set that other code
 * fills through registerCallback and unregisterCallback. The activity finishes after each response
 * or when handling throws.
 */
package com.netease.pris.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.netease.pris.activity.PrisWXEntryActivity;
import com.netease.pris.app.PrisApp;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.ww.oyuHandler;

import java.util.HashSet;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static, so it outlives any single activity and keeps each callback referenced until
     * unregisterCallback removes it.
     */
    private static HashSet<WXSendCallback> callbacks = new HashSet<WXSendCallback>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            PrisApp.getInstance().getWxApi().handleIntent(getIntent(), this);
        } catch(Exception e) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        try {
            // setIntent keeps getIntent in step with the newest intent delivered to this running
            // activity.
            setIntent(intent);
            PrisApp.getInstance().getWxApi().handleIntent(intent, this);
        } catch(Exception e) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq arg0) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp != null && resp instanceof SendAuth.Resp) {
            PrisWXEntryActivity.launchWithAuthResp(this, (SendAuth.Resp) resp);
        } else if (resp != null && resp instanceof SendMessageToWX.Resp) {
            for (WXSendCallback callback : callbacks) {
                // ERR_OK reports success; any other code reports failure along with errStr, and
                // the transaction is passed either way.
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    callback.onSendSuccess(resp.transaction);
                } else {
                    callback.onSendFailed(resp.transaction, resp.errStr);
                }
            }
        }

        // Finishes for every response, including null or unhandled types, so the activity does not
        // stay open.
        finish();
    }

    public static void registerCallback(WXSendCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static void unregisterCallback(WXSendCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default finish on back does not run here; the press goes to
        // oyuHandler instead.
        oyuHandler.handleBackPressed(this, 2);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);

    }

}
