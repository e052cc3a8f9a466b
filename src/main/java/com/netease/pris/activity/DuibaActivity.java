/*
 * Hosts the Duiba exchange pages in the in-app browser and hands the page the logged-in user's
 * token. When opened without a "url", onCreate asks PrisTaskManager for a login URL for
 * currentUrl. dataCallback matches each reply by pendingRequestId and either loads that URL here
 * or restarts the activity with it. Pages ask for the token through "web:" links caught in
 * handleUrl, which either starts login (request codes 101 and 102, answered in onActivityResult)
 * or queues a token task. The task's answer goes back to the page through the JavaScript function
 * active.tokenCallBack. The listener is added before any request and removed in onDestroy.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.app.PrisApp;
import com.netease.service.task.ServiceFacade;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 兑吧H5 Activity，用于展示兑吧兑换页面。
 */
public class DuibaActivity extends BrowserActivity2 {

    /**
     * 启动兑吧 Activity
     */
    public static void startWithUrl(Context context, String url) {
        // Passes the target address in the "url" extra; startWithCurrentUrl passes "currentUrl"
        // instead.
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.setClass(context, DuibaActivity.class);
        context.startActivity(intent);
    }

    /**
     * Passes only "currentUrl", which onCreate reads and hands to requestDuibaLogin when url is
     * empty; the reply arrives in dataCallback.notifyOutcome.
     */
    public static void startWithCurrentUrl(Context context, String currentUrl) {
        Intent intent = new Intent();
        intent.putExtra("currentUrl", currentUrl);
        intent.setClass(context, DuibaActivity.class);
        context.startActivity(intent);
    }

    /**
     * Address sent to requestDuibaLogin; set from the launch extra and overwritten by
     * onTitleChanged.
     */
    String currentUrl = null;
    /**
     * Id of the task whose reply dataCallback accepts; replies with any other transId are ignored.
     * It starts at 0 and is set to -1 once an outcome or outcome error has been handled.
     */
    int pendingRequestId;

    /**
     * Token JSON built in notifyAccount and kept so the next getLoginUserToken link can be
     * answered without a new task; cleared after that reuse or when the page sends
     * receiveLoginUserTokenSuccess.
     */
    JSONObject loginTokenJson = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme(true);

        // The header's right text button becomes a close control that finishes the activity at
        // once, unlike closeActivity, which first walks back through web history.
        int paddingLeftAndRight = getResources().getDimensionPixelSize(
                R.dimen.head_right_btn_paddingrightleft);
        headTextView = (TextView) findViewById(R.id.head_text_num);
        headTextView
                .setPadding(paddingLeftAndRight, 0, paddingLeftAndRight, 0);
        headTextView.setText(R.string.menu_close);
        headTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Registered before any request is queued below, so a quick reply is not missed.
        PrisTaskManager.getInstance().addListener(dataCallback);

        Intent intent = getIntent();
        currentUrl = intent.getStringExtra("currentUrl");

        // onTitleChanged stores the title in currentUrl and opens login with request code 101; a
        // successful login then repeats the login-URL request in onActivityResult. onShare does
        // nothing.
        listener = new BrowserListener() {

            @Override
            public void onTitleChanged(WebView view, String title) {
                currentUrl = title;
                LoginCollectionActivity.startForResult(DuibaActivity.this,
                        23, 101);
            }

            @Override
            public void onShare(WebView view, String shareTitle,
                    String shareBrief, String shareUrl, String shareImageUrl) {

            }
        };

        // fetch pending url
        if (TextUtils.isEmpty(url)) {
            // Only when no target url is set; the returned id lets notifyOutcome recognise the
            // reply.
            pendingRequestId = PrisTaskManager.getInstance()
                    .requestDuibaLogin(currentUrl);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results for 101 and 102 are consumed here; every other case, including a
        // cancelled login, falls through to the base handler.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                // Code 101 comes from onTitleChanged: the login-URL request for currentUrl is
                // repeated now that login succeeded.
                pendingRequestId = PrisTaskManager.getInstance()
                        .requestDuibaLogin(currentUrl);
                return;
            } else if (requestCode == 102) {
                // login succeed again, try fetch pending URL
                fetchPendingUrl();
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void closeActivity() {
        // With no web view, or no history to go back to, the page is closed. When history exists
        // and url is set, it goes back one page and shows the close button only if more history
        // remains after that step.
        if (webView != null) {
            if (webView.canGoBack()) {
                if (url != null
                        && url.toLowerCase().indexOf("") != -1) {
                    webView.goBack();
                    if (headTextView != null) {
                        headTextView
                                .setVisibility(webView.canGoBack() ? View.VISIBLE
                                        : View.GONE);
                    }
                } else {
                    closeCurrentPage();
                }
            } else {
                closeCurrentPage();
            }
        } else {
            closeCurrentPage();
        }
    }

    @Override
    public void onPause() {
        try {
            // WebView.onPause is called by reflection; any exception from the lookup or the call
            // is swallowed, so super.onPause still runs.
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(webView, (Object[]) null);
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // Unlike onPause, the reflective resume is skipped when webView is already null, which
            // onDestroy sets.
            if (webView != null) {
                Class.forName("android.webkit.WebView")
                        .getMethod("onResume", (Class[]) null)
                        .invoke(webView, (Object[]) null);
            }
        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops late task replies from reaching the web view destroyed below.
        PrisTaskManager.getInstance().removeListener(dataCallback);
        if (webView != null) {
            // The view is detached from its parent before removeAllViews and destroy. The field is
            // then nulled, so the null checks in onResume and closeActivity see it gone.
            if (webLayout != null) {
                webLayout.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Receives replies for tasks through PrisTaskManager; each method acts only when transId
     * equals pendingRequestId.
     */
    private ResultHandler dataCallback = new ResultHandler() {

        @Override
        public void notifyOutcome(int transId, String result) {
            if (pendingRequestId == transId) {
                // An empty result is ignored and pendingRequestId is kept, so the activity goes on
                // waiting for the same id.
                if (!TextUtils.isEmpty(result)) {
                    pendingRequestId = -1;
                    // With no url yet, the result is loaded here and stored as the "url" extra.
                    // With a url already set, a new DuibaActivity starts with the result and this
                    // one finishes.
                    if (TextUtils.isEmpty(url)) {
                        getIntent().putExtra("url", result);
                        webView.loadUrl(result);
                    } else {
                        startWithUrl(DuibaActivity.this, result);
                        refreshOthersOnResume();
                        finish();
                    }
                }
            }
        }

        @Override
        public void notifyOutcomeError(int transId, int resultCode, String transKey) {
            if (pendingRequestId == transId) {
                pendingRequestId = -1;
                // Only codes 10002 and 10003 show the connection-failure toast; other codes just
                // clear the pending id.
                switch (resultCode) {
                case 10002:
                case 10003:
                    ToastUtils.showToast(DuibaActivity.this,
                            R.string.net_connect_fail_and_try_to_click_screen);
                    break;
                default:
                    break;
                }
            }
        }

        @Override
        public void notifyAccount(int transId, String transKey) {
            // transKey is wrapped with the user name and login type code, cached in
            // loginTokenJson, and passed to the page as a single-quoted string argument of
            // active.tokenCallBack. pendingRequestId is not reset here.
            if (transId == pendingRequestId) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("keys", transKey);
                    json.put("userName", ServiceFacade.getInstance()
                            .getUserName());
                    json.put("atype", ServiceFacade.getInstance()
                            .getLoginTypeCode());
                    loginTokenJson = json;
                    webView.loadUrl("javascript:active.tokenCallBack('"
                            + String.valueOf(loginTokenJson) + "')");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void notifyAccountError(int transId, int resultCode, String transKey) {
            // A failed token task hides the loading dialog and shows a toast; pendingRequestId
            // keeps its value.
            if (transId == pendingRequestId) {
                hideLoadingDialog();
                ToastUtils.showToast(DuibaActivity.this,
                        R.string.subs_not_items);
            }
        }

    };

    /**
     * Returns true when the link is consumed here; empty URLs are swallowed. Any
     * "web:getLoginUserToken" link counts as handled, and other links go to
     * PrisApp.handleWebCommand first and then to the base class.
     */
    @Override
    protected boolean handleUrl(WebView view, String url) {
        boolean handled = false;
        if (TextUtils.isEmpty(url)) {
            handled = true;
        } else if (url.startsWith("web:getLoginUserToken")) {
            if (ServiceFacade.getInstance().isGuest()) {
                // Example: "web:getLoginUserToken;needClientLogin=false" splits into a piece
                // without "=", which is skipped, and needClientLogin → "false", so the page gets
                // an empty token instead of a login screen. Any other value, or a missing key,
                // opens login.
                String needClientLogin = parseParams(url, ";").get("needClientLogin");
                if (needClientLogin != null && needClientLogin.equals("false")) {
                    webView.loadUrl("javascript:active.tokenCallBack('')");
                } else {
                    // Request code 102: on success onActivityResult calls fetchPendingUrl to get a
                    // token for the page.
                    LoginCollectionActivity.startForResult(this, 5, 102);
                }
            } else {
                // fetch pending url or reuse loginTokenJson
                if (loginTokenJson != null) {
                    webView.loadUrl("javascript:active.tokenCallBack('"
                            + String.valueOf(loginTokenJson) + "')");
                    // The cached token is used only once; the next request queues a new task.
                    loginTokenJson = null;
                } else {
                    fetchPendingUrl();
                }
            }
            handled = true;
        } else if (url.startsWith("web:receiveLoginUserTokenSuccess")) {
            // The page confirms receipt, so the cached token is dropped.
            loginTokenJson = null;
            handled = true;
        } else {

            if (PrisApp.handleWebCommand(DuibaActivity.this, view, url)) {
                handled = true;
            } else {
                // Only links that handleWebCommand declines reach the base browser handling.
                handled = super.handleUrl(view, url);
            }
        }
        return handled;
    }

    /**
     * Splits params with paramSplit, which String.split treats as a regular expression, and keeps
     * pieces of the form key=value. Pieces with no "=" or with "=" first (pos 0) are skipped. Only
     * the first "=" separates, so "a=b=c" gives a → "b=c". A repeated key keeps its first position
     * in the LinkedHashMap but takes the last value.
     */
    public Map<String, String> parseParams(String params, String paramSplit) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String item : params.split(paramSplit)) {
            int pos = item.indexOf("=");
            if (pos > 0) {
                String key = item.substring(0, pos);
                String value = item.substring(pos + 1);
                map.put(key, value);
            }
        }
        return map;
    }

    private void fetchPendingUrl() {
        // Token task keyed on the page now shown in the web view, or null when the view is gone.
        // Its id replaces any earlier pending id, and dataCallback matches the reply through it.
        String absUrl = webView != null ? webView.getUrl() : null;
        pendingRequestId = PrisTaskManager.getInstance().queueStringKeyTask(
                absUrl);
    }

    /**
     * Close button in the header; set up in onCreate and shown or hidden by closeActivity.
     */
    private TextView headTextView;

}
