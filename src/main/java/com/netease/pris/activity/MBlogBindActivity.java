/*
 * Routes a bind or login request by account type code, either to a dedicated activity or to
 * MBlogBindActivity, which runs an authorization flow in a WebView. startBinding picks the target,
 * and onCreate reads the bind_type and login extras, sets up the views and calls
 * startAuthorization. That method asks the matching service for a task and hands it the shared
 * listener. The listener gets back an OAuthFlow whose url is loaded in the WebView, or for type 1
 * on tablets in the system browser. Callback urls, such as those delivered to onNewIntent, are
 * parsed by handleCallbackUrl and submitted back into that flow, and onDestroy cancels the pending
 * task through the same bindType switch.
 */
package com.netease.pris.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.netease.Log.Logger;
import com.netease.b.subscribe.DialogHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.image.PrisDeviceInfo;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.image.WebViewSettings;
import com.netease.pris.stat.ActionTracker;
import com.netease.service.mblog.base.LoginCallback;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.base.OAuthFlow;
import com.netease.service.mblog.base.WeiboError;
import com.netease.service.mblog.wenku.BaiduWenkuService;
import com.netease.service.mblog.oauth.QqService;
import com.netease.service.mblog.sina.MBlogAccountManager;
import com.netease.service.mblog.youdaonote.YdNoteService;
import com.netease.service.task.ServiceFacade;
import com.netease.service.youdao.YoudaoLoginManager;
import com.netease.social.activity.PAccountSetupStepOne;
import com.netease.social.activity.PhoneLoginActivity;
import com.netease.social.activity.SocialEventDispatcher;
import com.netease.social.activity.WeiboLoginFinalStep;

public class MBlogBindActivity extends BaseActivity {
    
    private final String tag = "MBlogBindActivity";
    /**
     * Account type code from the bind_type extra; it selects the branch in startAuthorization,
     * cancelAuthorization, handleCallbackUrl and the listener, and 0 means no type was given.
     */
    int bindType;
    /**
     * True only when started through startBindingWithLogin. It is negated as the first argument of
     * requestAuthorization, and on success it decides between notifying a bind and opening
     * WeiboLoginFinalStep.
     */
    boolean login;
    WebView webView;
    private LinearLayout waitLayout;
    /**
     * Set only when a status-2 result arrives; handleCallbackUrl and submitToken submit the parsed
     * values into it.
     */
    OAuthFlow bindResult;
    /**
     * Handle returned by the service request, passed back to that same service's cancel in
     * cancelAuthorization.
     */
    private int task;
    /**
     * Set once the authorization page is opened in the external browser, so that onNewIntent and
     * onResume can tell a returning callback from the user simply coming back.
     */
    boolean browsing = false;
    private boolean callbackReceived = false;
    
    public MBlogBindActivity() {}
    
    /**
     * Passes login as false, so the choice of login flow rests only on the current login type
     * code.
     */
    public static void start(Context context, int type) {
        startBinding(context, type, false);
    }
    
    /**
     * Types 3 and 2 take the login flow when login is asked for or the current login type code
     * matches (2 for type 3, 3 for type 2); for example, type 2 with login false and code 3 still
     * starts with login=true. Type 3 prefers SinaWeiBoBinderActivity when a particular app package
     * is installed. Types -3, -5 and 15 open their own activities, and every other type opens this
     * activity without login.
     */
    public static void startBinding(Context context, int type, boolean login) {
        switch (type) {
        case 3:
            if (ScreenUtils.isAppInstalled(context, "com.sina.weibo")) {
                if(login || ServiceFacade.getInstance().getLoginTypeCode() == 2) {
                    SinaWeiBoBinderActivity.startWithLogin(context, true);
                } else {
                    SinaWeiBoBinderActivity.startBinding(context);
                }
                
            } else {
                if(login || ServiceFacade.getInstance().getLoginTypeCode() == 2) {
                    startBindingWithLogin(context, type);
                } else {
                    startBindingWithoutLogin(context, type);
                }
            }
            break;
        case 2:
            if(login || ServiceFacade.getInstance().getLoginTypeCode() == 3) {
                startBindingWithLogin(context, type);
            } else {
                startBindingWithoutLogin(context, type);
            }
            break;
        case -3:
            YoudaoReaderBinderActivity.start(context);
            break;
        case -5:
            // Type -5 never reaches this activity: it opens phone login or the account setup
            // screen.
            if (login || ServiceFacade.getInstance().getLoginTypeCode() == 1) {
                PhoneLoginActivity.start(context);
            } else {
                PAccountSetupStepOne.start(context);
            }
            break;
        case 15:
            PrisWXEntryActivity.launch(context);
            break;
        default:
            startBindingWithoutLogin(context, type);
            break;
        }
    }
    
    private static void startBindingWithLogin(Context context, int type) {
        // FLAG_ACTIVITY_NEW_TASK lets the caller pass a non-activity context.
        Intent intent = new Intent(context, MBlogBindActivity.class);
        intent.putExtra("bind_type", type);
        intent.putExtra("login", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
    private static void startBindingWithoutLogin(Context context, int type) {
        // No login extra is put here, so onCreate reads its default of false.
        Intent intent = new Intent(context, MBlogBindActivity.class);
        intent.putExtra("bind_type", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String wrapTitleHtml(String str) {
        String headStart = "<h1><center>";
        String headEnd = "<h1><center>";

        return headStart + str + headEnd;
    }
    
	/**
	 * Maps a type code to its display-name string resource, used in onCreate to fill the title
	 * format.
	 */
	private String getTypeName(Context context, int type) {
		int resId;
		switch (type) {
		case 1:
			resId = R.string.weibo_type_netease_name_text;
			break;
        case 2:
			resId = R.string.weibo_type_tencent_name_text;
			break;
		case 3:
			resId = R.string.weibo_type_sina_name_text;
			break;
		case 4:
			resId = R.string.weibo_type_sohu_name_text;
			break;
		case 5:
			resId = R.string.weibo_type_renren_name_text;
			break;
		case 6:
			resId = R.string.weibo_type_douban_name_text;
			break;
		case 7:
			resId = R.string.weibo_type_kaixin_name_text;
			break;
		case -2:
			resId = R.string.google_reader_name_text;
			break;
        case -1:
            resId = R.string.youdao_note_name_text;
            break;
        case -3:
            resId = R.string.youdao_reader_name_text;
            break;
        case -4:
            resId = R.string.baidu_wenku_name_text;
            break;
        case 15:
            resId = R.string.weibo_type_weixin_name_text;
            break;

		default:
			resId = 0;
			break;
		}
		return context.getString(resId);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = this.getIntent();
        // Without an intent there is no type to bind, so the activity closes before any view is
        // built.
        if (intent == null) {
            this.finish();
            return;
        }
        
        bindType = intent.getIntExtra("bind_type", 0);
        login = intent.getBooleanExtra("login", false);
        
        // A bind_type of 0 means the extra was missing; the user is told to pick an account and
        // the activity closes before setContentView.
        if (bindType == 0) {
            ToastUtils.showToast(this, R.string.please_select_one_weibo_account_first);
            this.finish();
            return;
        }
        
        applyTheme(true);
        this.setTitle(this.getString(R.string.bound_account_format_text, getTypeName(this, bindType)));

        this.setContentView(R.layout.mblog_bind);

        waitLayout = (LinearLayout) this.findViewById(R.id.lay_wait);
        webView = (WebView) this.findViewById(R.id.webView);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // JavaScript is enabled for the provider pages, while password saving is turned off so
        // credentials typed into the page are not stored by the WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        WebViewSettings.removeJsInterfaces(webView);
        // MBlogWebViewClient receives this activity; only SSL errors are overridden here.
        webView.setWebViewClient(new MBlogWebViewClient(this) {
            @Override
            public void onReceivedSslError(WebView view,
                    final SslErrorHandler handler, SslError error) {
                // let the user decide whether to continue despite the certificate error
                AlertDialog.Builder b = new AlertDialog.Builder(MBlogBindActivity.this);
                b.setMessage(R.string.browser_error_ssl_notification);
                // Proceed continues loading the page despite the certificate error, and cancel
                // stops that load.
                b.setPositiveButton(R.string.browser_error_ssl_ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0,
                                    int arg1) {
                                handler.proceed();
                            }
                        });
                b.setNegativeButton(R.string.browser_error_ssl_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0,
                                    int arg1) {
                                handler.cancel();
                            }
                        });
                AlertDialog dialog = b.create();
                dialog.show();
            }
        });
        
        webView.setWebChromeClient(new WebChromeClient() {
            
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                    JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        
        // Shows only the wait layout; the WebView stays hidden until a status-2 result supplies
        // the flow url.
        showWebView(true, false);
        startAuthorization();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reached when the external browser redirects back into this activity. While browsing, the
        // intent data is the callback url, and callbackReceived is set so onResume does not
        // finish. Otherwise the activity simply closes.
        Logger.info(tag, "onNewIntent:" + browsing);
        super.onNewIntent(intent);
        if (browsing) {
            String callback = intent.getData().toString();
            handleCallbackUrl(callback.toString());
            callbackReceived = true;
        } else {
            this.finish();
        }
    }
    
    @Override
    protected void onResume() {
        Logger.info(tag, "onResume:" + browsing);
        super.onResume();
        // Lifecycle order matters here: onNewIntent runs before onResume, so when a callback
        // arrived the flag is already set. Returning from the browser without one finishes the
        // activity.
        if (browsing && !callbackReceived) {
            this.finish();
        }
    }
    
    @Override
    protected void onDestroy() {
        // Cancels the task first, so the service's pending request is dropped.
        cancelAuthorization();
        ToastUtils.cancelToasts();

        super.onDestroy();
        
    }
    
    /**
     * The two flags act independently: (true, false) shows only the spinner, (true, true) shows
     * both, and (false, false) hides both.
     */
    void showWebView(boolean showWait, boolean showWeb) {
        waitLayout.setVisibility(showWait ? View.VISIBLE : View.GONE);
        if (showWeb) {
            webView.setVisibility(View.VISIBLE);
            webView.requestFocus();
        } else {
            webView.setVisibility(View.GONE);
        }
        
    }

    /**
     * Types 3 and 2 request authorization, passing !login. Types -1 and -4 log in, and type -3
     * hides both views and sends a login with the stored user name and session id only when the
     * user is not a guest. Types not listed start no request.
     */
    private void startAuthorization() {
        switch (bindType) {
        case 3:
            task = MBlogAccountManager.getInstance().requestAuthorization(!login, listener);
            break;
        case 2:
            task = QqService.getInstance().requestAuthorization(!login, listener);
            break;
        case -1:
            task = YdNoteService.getInstance().login(listener);
            break;
        case -3:
            showWebView(false, false);
            if (!ServiceFacade.getInstance().isGuest()) {
                task = YoudaoLoginManager.getInstance().login(ServiceFacade.getInstance().getUserName(), ServiceFacade.getInstance().getSessionId(), listener);
            }
            break;
        case -4:
            task = BaiduWenkuService.getInstance().login(listener);
            break;
        }
    }

    /**
     * Shared callback for every service request in this activity, including the follow-up
     * MBlogAccountManager login for type 3.
     */
    LoginCallback listener = new LoginCallback() {

        @Override
        public void onError(int arg0, int arg1, WeiboError error) {

            String message = getResources().getString(
                    R.string.user_setting_weibo_failture_text)
                    + ": " + error.message;
            ToastUtils.showToast(MBlogBindActivity.this, message);

            // All WebView cookies are removed, dropping any provider session left by the failed
            // attempt.
            CookieManager.getInstance().removeAllCookie();

            MBlogBindActivity.this.finish();
        }

        @Override
        public void onSuccess(int arg0, int arg1, Object arg2) {
            // Result code 4101 for type 3 comes from the token login made on a status-5 result. A
            // Boolean true notifies event 3, while null, a non-Boolean or false opens the profile
            // screen; either way the activity closes.
            if (bindType == 3
                    && arg1 == 4101) {
                if(arg2 == null || !(arg2 instanceof Boolean) || ((Boolean)arg2).booleanValue() == false) {
                    SinaWeiBoBinderActivity.startProfile(MBlogBindActivity.this);
                } else {
                    SocialEventDispatcher.getInstance().notifyEvent(3);
                }
                MBlogBindActivity.this.finish();
            } else {
                // Any other success carries a LoginResult: status 2 means a flow page is ready to
                // show, 5 means authorization is complete, and anything else leaves only the
                // spinner showing.
                LoginResult result = (LoginResult) arg2;
                if (result.getStatus() == 2) {
                    showWebView(true, true);
                    bindResult = result.getFlow();
                    if (bindResult == null) {
                        ToastUtils.showToast(MBlogBindActivity.this,
                                R.string.user_setting_weibo_failture_text);
                        MBlogBindActivity.this.finish();
                    } else if (bindType == 1
                            && PrisDeviceInfo.isTablet()) {
                        Uri uri = Uri.parse(bindResult.url);
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                uri);
                        intent.setClassName("com.android.browser",
                                "com.android.browser.BrowserActivity");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        browsing = true;
                    } else {
                        webView.loadUrl(bindResult.url);
                    }
                } else if (result.getStatus() == 5) {
                    // Records the successful bind under event code 610, tagged with bindType.
                    ActionTracker.logSourceEvent(getLogName(),
                            610,
                            bindType);
                    ToastUtils.showToast(MBlogBindActivity.this,
                            R.string.user_setting_weibo_successfully_text);
                    // Without login, type 3 continues with a token login whose result returns here
                    // as code 4101, while other types notify their type and finish. With login
                    // set, only types 3 and 2 pass the result to WeiboLoginFinalStep and finish.
                    if (!login) {
                        if (bindType == 3) {
                            MBlogAccountManager.getInstance().login(result.getToken(), 
                                    "YOUR_SINA_APP_KEY", listener);
                        } else {
                            SocialEventDispatcher.getInstance().notifyEvent(bindType);
                            MBlogBindActivity.this.finish();
                        }
                    } else if (bindType == 3 || bindType == 2) { 
                        WeiboLoginFinalStep.start(MBlogBindActivity.this, bindType, result);
                        MBlogBindActivity.this.finish();
                    }
                } else {
                    showWebView(true, false);
                }
            }
        }
        
    };
    
    /**
     * Mirrors the switch in startAuthorization so each service cancels its own task; types not
     * listed cancel nothing.
     */
    private void cancelAuthorization() {
        switch (bindType) {
        case 3:
            MBlogAccountManager.getInstance().cancel(task);
            break;
        case 2:
            QqService.getInstance().cancel(task);
            break;
        case -1:
            YdNoteService.getInstance().cancel(task);
            break;
        case -3:
            YoudaoLoginManager.getInstance().cancel(task);
            break;
        case -4:
            BaiduWenkuService.getInstance().cancel(task);
            break;
        }
    }

    /**
     * Extracts credentials from a callback url in the format each type uses and submits them into
     * bindResult; a null url is ignored.
     */
    void handleCallbackUrl(String url) {
        if (url == null) {
            return;
        }
        switch (bindType) {
        case -2:
        case 1:
        case 3:
        case 6: {
            // reads the authorization code from the callback url
            String token = null;
            // Only urls beginning with one of the callback prefixes are handled. The value after
            // the first "code=" runs up to the next "&" or to the end, so "...?code=abc&state=1"
            // gives "abc". Without "code=", null is submitted, always as the second argument.
            if (url.startsWith("http://tool.books.example/callback") ||
                    url.startsWith("http://app.books.example/oauth2callback") ||
                    url.startsWith("http://read.books.example") ||
                    url.startsWith("http://tool.books.example/callback")) {
                final String CALLBACK = "code=";
                int start = url.indexOf(CALLBACK);
                if (start != -1) {
                    start += CALLBACK.length();
                    int end = url.indexOf("&", start);
                    if (end != -1 && end > start) {
                        token = url.substring(start, end);
                    } else {
                        token = url.substring(start);
                    }
                }
                bindResult.submit(null, token, null);
            }
            break;
        }
        case 2: {
            String token = null;
            String openid = null;
            if (url.startsWith("http://read.books.example")) {
                // The prefix plus one separator character is cut off and the rest split on "&".
                // For example, "prefix#access_token=t&openid=o" gives token t and openid o, which
                // are submitted as the first two arguments.
                String[] params = url.substring("http://read.books.example".length() + 1).split("&");
                for (int i = 0; i < params.length; ++i) {
                    String param = params[i];
                    if (param.indexOf("access_token=") != -1) {
                        token = param.substring(param.indexOf("access_token=") + "access_token=".length());
                    } else if (param.indexOf("openid=") != -1) {
                        openid = param.substring(param.indexOf("openid=") + "openid=".length());
                    }
                }
                bindResult.submit(token, openid, null);
            }
            break;
        }
        case 4:
        case 5:
        case 7: {
            String token = null;
            final String CALLBACK = "access_token=";
            // No prefix check is made for these types; the access_token value, found the same way
            // as the code above, goes in as the first argument.
            int start = url.indexOf(CALLBACK);
            if (start != -1) {
                start += CALLBACK.length();
                int end = url.indexOf("&", start);
                if (end != -1 && end > start) {
                    token = url.substring(start, end);
                } else {
                    token = url.substring(start);
                }
            }
            bindResult.submit(token, null, null);
            break;
        }
        case -1:
            if (url.startsWith("http://app.books.example")) {
                String oauth_token = null;
                String oauth_code = null;
                // Parameters are matched by prefix; the oauth_token and oauth_verifier values are
                // submitted as the first and second arguments.
                String[] params = url.substring("http://app.books.example".length() + 1).split("&");
                for (int i = 0; i < params.length; ++i) {
                    String param = params[i];
                    if (param.startsWith("oauth_token=")) {
                        oauth_token = param.substring("oauth_token".length() + 1);
                    } else if (param.startsWith("oauth_verifier=")) {
                        oauth_code = param.substring("oauth_verifier".length() + 1);
                    }
                }
                bindResult.submit(oauth_token, oauth_code, null);
            }
        }
    }

    void submitToken(String token) {
        // Ignores a null or empty token, and any token arriving before a flow exists.
        if (bindResult != null && token != null && token.length() > 0) {
            bindResult.submit(token, null, null);
        }
    }
}
