/*
 * Shows an in-app WebView for purchase, recharge, account, share and campaign pages, choosing what
 * to show by an integer type carried in the launch intent. The static start helpers pack extras,
 * and onCreate or onNewIntent passes them to handleIntent, which copies them into fields and calls
 * loadPage. loadPage either builds a URL carrying an encrypted user token and loads it, or queues
 * a PrisTaskManager task; orderListener matches that task's result by requestId and loads the URL
 * it returns. Pages call back by navigating to URLs beginning with web:, which handleWebUrl
 * dispatches by prefix, usually answering with javascript: calls. The static pendingCallback
 * receives purchase results until onDestroy clears it, and share outcomes arrive through listeners
 * that onCreate registers and onDestroy removes.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.config.FeatureSwitch;
import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.library.service.ErrorSubscriber;
import com.netease.library.service.ServiceClient;
import com.netease.library.service.ServiceException;
import com.netease.library.ui.reward.RewardFansActivity;
import com.netease.library.ui.store.BookCommentActivity;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.view.NeteaseWebView;
import com.netease.pris.activity.view.SharePanel;
import com.netease.pris.activity.view.WebViews.PrisDownloadListener;
import com.netease.pris.activity.view.model.SizeBean;
import com.netease.pris.app.PrisApp;
import com.netease.pris.apshare.ShareEntryActivity;
import com.netease.pris.apshare.ShareResultListener;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.atom.data.TopicEntry;
import com.netease.pris.book.model.BookKeyInfo;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.cache.BookDao;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.pris.config.PrisConfig;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.image.WebViewSettings;
import com.netease.pris.font.FontLoader;
import com.netease.pris.font.FontManager;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.qqshare.QQShareCallback;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.pris.storage.plugin.PluginLoader;
import com.netease.pris.wxapi.WXEntryActivity;
import com.netease.pris.wxapi.WXSendCallback;
import com.netease.pris.wxapi.WXShareHelper;
import com.netease.pris.yxapi.ShareCallback;
import com.netease.pris.yxapi.YXEntryActivity;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.base.MBlogToken;
import com.netease.service.task.ServiceFacade;
import com.netease.util.Base64Util;
import com.netease.util.UrlDecoder;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type extra decides which page loads, which UTM parameters are added, whether the plugin
 * script interface is exposed, and which event is tracked when the page closes.
 */
public class BrowserActivity extends BaseActivity {
    /**
     * Set in onCreate and set to null in onDestroy, so code that runs later on a posted runnable
     * or background thread checks it for null before use.
     */
    NeteaseWebView webView;
    private String url;
    private String required;
    /**
     * Static, so all instances share one callback and the most recent start call replaces it. The
     * trade handlers give it the purchased book and chapter ids, and onDestroy clears it.
     */
    private static UrlCallback pendingCallback;
    /**
     * Key passed to AuthEncoder to encrypt the user and guest tokens and to decrypt the payment
     * payloads the page sends.
     */
    private static final String desKey = MBlogToken.getDesEncryptKey();
    /**
     * Token JSON built in notifyAccount and handed to the page through tokenCallBack.
     * getLoginUserToken reuses it once, and receiveLoginUserTokenSuccess drops it.
     */
    JSONObject loginToken = null;
    /**
     * Id of the most recent single task. Each newly queued task overwrites it, and orderListener
     * ignores results for any other id, so only the latest request gets a reply.
     */
    int requestId;
    int type;
    Subscribe subscribe;
    private String chapterId;
    private String packageId;
    private String bookId;
    /**
     * Entry-point code. appendUtmParams uses it to pick utm_source, and closeActivity uses it to
     * pick the tracked event for type 1.
     */
    private int from;

    /**
     * Ids of subscribe tasks started by the add-book command. Several can be pending at once,
     * unlike requestId, and each is removed when its detail result or error arrives.
     */
    List<Integer> requestIds = new LinkedList<Integer>();

    private RelativeLayout webViewLayout;
    /**
     * Extra keys that the start helpers write and handleIntent reads back.
     */
    private static final String TYPE_KEY = "extra_type";
    private static final String SUB_KEY = "extra_subscribe";
    private static final String URL_KEY = "extra_url";
    private static final String REQUIRED_KEY = "extra_required";
    private static final String CHAPTER_KEY = "extra_chapterId";
    private static final String PACKAGE_KEY = "";
    private static final String FROM_KEY = "extra_from";
    private static final String ORIENTATION_KEY = "extra_orientation";
    private static final String BOOKID_KEY = "extra_book_id";

    /**
     * 是否为竖屏
     */
    private boolean portrait = true;

    /**
     * Puts the same extras as startForUrl into an intent and returns it without starting anything,
     * so the caller decides how to launch it.
     */
    public static Intent createIntent(Context context, String url, int initialZoomLevel, int type) {
        Intent i = new Intent();
        i.setClass(context, BrowserActivity.class);
        i.putExtra(URL_KEY, url);
        i.putExtra("browser.initialZoomLevel", initialZoomLevel);
        i.putExtra(TYPE_KEY, type);

        return i;
    }

    /**
     * Opens a page of the given type. For types that build their own URL, loadPage replaces the
     * url extra; types 20, 21, 40 and 53 load it as passed.
     */
    public static void startForUrl(Context context, String url, int initialZoomLevel, int type) {
        Intent i = new Intent();
        i.setClass(context, BrowserActivity.class);
        i.putExtra(URL_KEY, url);
        i.putExtra("browser.initialZoomLevel", initialZoomLevel);
        i.putExtra(TYPE_KEY, type);

        context.startActivity(i);
    }

    /**
     * Type 7 goes to DuibaActivity with a null URL instead of this screen. For other types,
     * required is passed to the queued task (types 1 and 6) or appended verbatim to the recharge
     * URL (type 1 with a token).
     */
    public static void startForType(Context context, int type, String required) {
        if (type == 7) {
            DuibaActivity.startWithUrl(context, null);
        } else {
            Intent i = new Intent();
            i.setClass(context, BrowserActivity.class);
            i.putExtra(TYPE_KEY, type);
            i.putExtra(REQUIRED_KEY, required);

            context.startActivity(i);
        }
    }

    /**
     * Like startForType, but also carries the entry-point code and a book id.
     */
    public static void startFromBook(Context context, int type, int from, String required, String bookId) {
        Intent i = new Intent();
        i.setClass(context, BrowserActivity.class);
        i.putExtra(TYPE_KEY, type);
        i.putExtra(FROM_KEY, from);
        i.putExtra(REQUIRED_KEY, required);
        i.putExtra(BOOKID_KEY, bookId);
        context.startActivity(i);
    }

    /**
     * Does nothing for a null or empty url. Otherwise it stores the callback first, then puts the
     * url under PACKAGE_KEY; handleIntent reads it back into packageId, and type 15 builds the
     * package purchase URL from it.
     */
    public static void startWithUrl(Context context, String url, UrlCallback callback, boolean portrait) {
        if (url != null && url.length() > 0) {
            pendingCallback = callback;

            Intent i = new Intent();
            i.setClass(context, BrowserActivity.class);
            i.putExtra(PACKAGE_KEY, url);
            i.putExtra(ORIENTATION_KEY, portrait);
            i.putExtra(TYPE_KEY, 15);
            context.startActivity(i);
        }
    }

    /**
     * Chooses the page type. VIP level 2 or a missing BookKeyInfo gives type 0 with no chapter.
     * Otherwise from 4 gives type 0 and any other source gives type 10, both carrying the chapter
     * id. Example: getBookVip() of 1, a key info with chapter c1 and from 5 start type 10 for
     * chapter c1.
     */
    public static void startWithSubscribe(Context context, Subscribe subscribe, BookKeyInfo bookKeyInfo, int from,
                                          UrlCallback callback, boolean portrait) {
        if (subscribe != null) {
            pendingCallback = callback;

            Intent i = new Intent();
            i.setClass(context, BrowserActivity.class);
            i.putExtra(SUB_KEY, subscribe);
            i.putExtra(FROM_KEY, from);
            i.putExtra(ORIENTATION_KEY, portrait);
            if (subscribe.getBookVip() == 2 || bookKeyInfo == null) {
                i.putExtra(TYPE_KEY, 0);
            } else {
                if (from == 4) {
                    i.putExtra(TYPE_KEY, 0);
                } else {
                    i.putExtra(TYPE_KEY, 10);
                }
                i.putExtra(CHAPTER_KEY, bookKeyInfo.chapterId);
            }

            context.startActivity(i);
        }
    }

    /**
     * Picks the type as startWithSubscribe does, except that useRecharge also forces type 0 when
     * key info is present.
     */
    public static void startWithSubscribeForResult(Context context, boolean useRecharge, Subscribe subscribe, BookKeyInfo bookKeyInfo, int from,
                                                   UrlCallback callback, boolean portrait, int requestCode) {
        if (subscribe != null) {
            pendingCallback = callback;

            Intent i = new Intent();
            i.setClass(context, BrowserActivity.class);
            i.putExtra(SUB_KEY, subscribe);
            i.putExtra(FROM_KEY, from);
            i.putExtra(ORIENTATION_KEY, portrait);
            if (subscribe.getBookVip() == 2 || bookKeyInfo == null) {
                i.putExtra(TYPE_KEY, 0);
            } else {
                if (from == 4) {
                    i.putExtra(TYPE_KEY, 0);
                } else if (useRecharge) {
                    i.putExtra(TYPE_KEY, 0);
                } else {
                    i.putExtra(TYPE_KEY, 10);
                }
                i.putExtra(CHAPTER_KEY, bookKeyInfo.chapterId);
            }

            // Only an Activity can receive the result for requestCode. Any other context starts
            // the page plainly, so no result comes back.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(i, requestCode);
            } else {
                context.startActivity(i);
            }
        }
    }

    /**
     * Passes a null callback, which clears pendingCallback; handleTradeSuccess then queues a
     * subscribe task instead of reporting to a caller.
     */
    public static void startSubscribe(Context context, Subscribe subscribe, BookKeyInfo bookKeyInfo, int from, boolean portrait) {
        startWithSubscribe(context, subscribe, bookKeyInfo, from, null, portrait);
    }

    private SharePanel shareView;
    private View waitView;

    private TextView headText;

    /**
     * Creates the subscription set and registers orderListener before handleIntent can queue the
     * first task or add a subscription. The web view is configured before the first load, and
     * orientation is applied only after the intent has set portrait.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyTheme(true);
        // handleWebUrl's wapChannel branch adds to this set, and onDestroy unsubscribes it.
        this.subscriptions = new rx.subscriptions.CompositeSubscription();

        PrisTaskManager.getInstance().addListener(orderListener);

        setContentView(R.layout.browser_layout);

        setHeadButtonVisibility(View.GONE);

        Resources res = getResources();
        int sidePadding = res.getDimensionPixelSize(R.dimen.head_right_btn_paddingrightleft);
        headText = (TextView) findViewById(R.id.head_text_num);
        headText.setPadding(sidePadding, 0, sidePadding, 0);
        headText.setText(R.string.menu_close);
        // The close text always finishes the activity. Unlike closeActivity, it does not step back
        // through the web history first.
        headText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    EventTracker.trackPoint("", new String[0]);
                }
                finish();
            }
        });

        waitView = findViewById(R.id.pris_wait);
        webViewLayout = (RelativeLayout) findViewById(R.id.webview_layout);
        webView = (NeteaseWebView) findViewById(R.id.webview);

        initWebView();

        shareView = new SharePanel(this);

        // Handle intents
        handleIntent(getIntent());

        if (portrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Each registration here is matched by a removal in onDestroy; otherwise the share helpers
        // would keep a reference to a destroyed activity.
        WXEntryActivity.registerCallback(wxCallback);
        YXEntryActivity.addListener(yxCallback);
        ShareEntryActivity.addListener(shareCallback);

        // EventBus throws when a subscriber registers twice, so the guard keeps a repeated
        // register call from failing. Once registered, onEvent receives SizeBean posts.
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            de.greenrobot.event.EventBus.getDefault().register(this);
        }

        // Type 42 gets a themed header. The custom typeface is loaded only when the current font's
        // display name matches the default font text resource.
        if (type == 42) {
            setTitleBarVisibility(View.VISIBLE);
            getHeadIcon().setImageResource(R.drawable.back_carnival);

            getHeader().setBackgroundColor(getResources().getColor(R.color.activity_carnival_bar_color));
            getHeadTitle().setTextColor(getResources().getColor(R.color.activity_carnival_title_text_color));
            if (getString(R.string.fzlth_default_font_text).equals(FontManager.getInstance().getDisplayName())) {
                getHeadTitle().setTypeface(FontLoader.loadTypefaceFromPath("file://" + FontLoader.getHyqh70Path()));
            }
            webView.setVerticalScrollBarEnabled(false);
        }
    }

    /**
     * A relaunch that reaches this existing instance goes through handleIntent again. Every field
     * is overwritten, and an extra that is absent becomes null or its default.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    /**
     * Missing extras fall back to type 0, from 0 and portrait true, and missing strings and the
     * subscribe become null. loadPage then acts on the new values.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            type = intent.getIntExtra(TYPE_KEY, 0);
            from = intent.getIntExtra(FROM_KEY, 0);
            url = intent.getStringExtra(URL_KEY);
            required = intent.getStringExtra(REQUIRED_KEY);
            subscribe = (Subscribe) intent.getParcelableExtra(SUB_KEY);
            chapterId = intent.getStringExtra(CHAPTER_KEY);
            portrait = intent.getBooleanExtra(ORIENTATION_KEY, true);
            packageId = intent.getStringExtra(PACKAGE_KEY);
            bookId = intent.getStringExtra(BOOKID_KEY);

            loadPage();
        }
    }

    /**
     * Enables JavaScript, DOM storage, zoom, file access and geolocation. It then attaches this
     * screen's web view client, chrome client and download listener, which receive this activity.
     */
    private void initWebView() {
        WebSettings webSetting = webView.getSettings();

        // -1 is WebSettings.LOAD_DEFAULT, the normal cache behaviour.
        webSetting.setCacheMode(-1);
        webSetting.setAllowFileAccess(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLightTouchEnabled(true);
        webSetting.setSavePassword(true);
        webSetting.setPluginState(WebSettings.PluginState.ON);
        webSetting.setDomStorageEnabled(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSaveFormData(false);
        webSetting.setGeolocationEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebViewSettings.removeJsInterfaces(webView);
        webView.setWebViewClient(new BrowserWebViewClient(this));
        webView.setWebChromeClient(new BrowserChromeClient(this));
        webView.setDownloadListener(new PrisDownloadListener());

        // Only on API 19 does the view draw with a software layer.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // The plugin's JavaScript interface is attached only when the feature switch is on, the
        // type is a purchase type (0, 9 or 10), and the subscribe is a CM-read book. An empty
        // interface name skips it.
        if (FeatureSwitch.isPluginEnabled()
                && (type == 0 || type == 9 || type == 10)
                && subscribe != null && subscribe.isBookCMRead()) {

            String name = PluginLoader.getInstance(this).getJsInterfaceName();
            if (!TextUtils.isEmpty(name)) {
                Object callback = PluginLoader.getInstance(this).getClientCallback();
                webView.addJavascriptInterface(callback, name);
            }
        }

    }

    /**
     * For each type, either builds url directly, queues a task whose resulting URL orderListener
     * loads later, or loads a fixed page at once. An unknown type returns without setting a title
     * or loading anything. Types 0, 9 and 10 need a subscribe extra, because their branches call
     * methods on it.
     */
    private void loadPage() {
        int title = -1;

        switch (type) {
            // Whole-book purchase. Without a token, a paired task fetches the page URL. With a
            // token, CM-read books go through removeNamedPair, and other books get a buy URL built
            // here.
            case 0: {
                String token = encodedUserToken();
                if (token == null || token.length() == 0) {
                    requestId = PrisTaskManager.getInstance()
                            .queueIndexedPairTask(0, subscribe.getId(), chapterId);
                } else {
                    if (subscribe.isBookCMRead()) {
                        requestId = PrisTaskManager.getInstance().removeNamedPair(subscribe.getId(), chapterId);
                    } else {
                        StringBuilder builder = new StringBuilder();
                        builder.append(PrisConfig.getBookBuyUrl());
                        // Picks the query separator. A base such as buy?x=1 already has a '?'
                        // after index 0 and gets '&'; a base with no '?' gets '?'.
                        builder.append(builder.toString().indexOf("?") > 0 ? '&' : '?');
                        builder.append("").append(token);
                        builder.append("&dev=").append(encodedDeviceInfo());
                        builder.append("&source_uuid=").append(subscribe.getId());
                        if (chapterId != null && chapterId.length() > 0) {
                            builder.append("&article_uuid=").append(chapterId);
                        }
                        builder = appendUtmParams(builder);
                        url = builder.toString();
                        // Runs before the load at the end of loadPage, so the key it sends is the
                        // web view's URL at this moment, which is null on the first load.
                        queryOrderStatus();
                    }
                }

                title = R.string.browser_title_trade;
            }
            break;
            // Recharge. This follows the same token-or-task split as type 0, but passes required
            // to the task in place of a book id.
            case 1: {
                String token = encodedUserToken();
                if (token == null || token.length() == 0) {
                    requestId = PrisTaskManager.getInstance().queueIndexedTask(1, required);
                } else {
                    StringBuilder builder = new StringBuilder();
                    builder.append(PrisConfig.getRechargeUrl());
                    builder.append(builder.toString().indexOf("?") > 0 ? '&'
                            : '?');
                    builder.append("").append(token);
                    // required is appended verbatim with no separator added, so callers supply
                    // their own leading '&'.
                    if (required != null && required.length() > 0) {
                        builder.append(required);
                    }
                    builder = appendUtmParams(builder);
                    url = builder.toString();

                    queryOrderStatus();
                }

                title = R.string.browser_title_recharge;
            }
            break;
            // These types only queue an indexed task with their own code and set a title. The page
            // appears when orderListener receives the task's URL.
            case 2:
                title = R.string.browser_title_recharge_list;
                requestId = PrisTaskManager.getInstance().queueIndexedTask(
                        2, null);
                break;
            case 3:
                title = R.string.browser_title_consume_list;
                requestId = PrisTaskManager.getInstance().queueIndexedTask(3,
                        null);
                break;
            case 4:
                requestId = PrisTaskManager.getInstance()
                        .queueIndexedTask(4, null);
                title = R.string.browser_title_gift;
                break;
            case 5:
                title = R.string.browser_title_coupon;
                requestId = PrisTaskManager.getInstance().queueIndexedTask(5, null);
                break;
            case 6:
                requestId = PrisTaskManager.getInstance().queueIndexedTask(6,
                        required);
                title = R.string.browser_title_reward;
                break;
            // Points page. Guests get a token made from the fixed guest value, logged-in users
            // their own. startForType sends type 7 elsewhere, so only a direct type-7 intent
            // reaches this case.
            case 7: {
                url = PrisConfig.getPointUrl();
                StringBuilder builder = new StringBuilder(url);
                builder.append(url.indexOf("?") > 0 ? '&' : '?');
                builder.append("");
                if (ServiceFacade.getInstance().isGuest()) {
                    builder.append(encodedGuestToken());
                } else {
                    builder.append(encodedUserToken());
                }

                url = builder.toString();

                title = R.string.browser_title_point;
            }
            break;
            case 8:
                requestId = PrisTaskManager.getInstance().queueIndexedTask(8, null);
                title = R.string.browser_title_grade;
                break;
            // Chapter purchase, which types 9 and 10 share. It follows the type 0 structure, but
            // uses the section-buy base and always appends article_uuid.
            case 9:
            case 10:
                String token2 = encodedUserToken();
                if (token2 == null || token2.length() == 0) {
                    requestId = PrisTaskManager.getInstance().queueIndexedPairTask(10,
                            subscribe.getId(), chapterId);
                } else {
                    if (subscribe.isBookCMRead()) {
                        requestId = PrisTaskManager.getInstance().removeNamedPair(subscribe.getId(), chapterId);
                    } else {
                        StringBuilder builder = new StringBuilder();
                        builder.append(PrisConfig.getSectionBuyUrl());
                        builder.append(builder.toString().indexOf("?") > 0 ? '&'
                                : '?');
                        builder.append("").append(
                                token2);
                        builder.append("&dev=").append(encodedDeviceInfo());
                        builder.append("&source_uuid=")
                                .append(subscribe.getId());
                        builder.append("&article_uuid=").append(chapterId);
                        builder = appendUtmParams(builder);
                        url = builder.toString();

                        queryOrderStatus();
                    }
                }

                title = R.string.browser_title_trade;
                break;
            case 11:
                title = R.string.browser_title_bind_mobile;
                requestId = PrisTaskManager.getInstance().queueIndexedTask(
                        11, null);
                break;
            case 12:
                title = R.string.browser_title_unbind_mobile;
                requestId = PrisTaskManager.getInstance().queueIndexedTask(
                        12, null);
                break;
            case 14:
                requestId = PrisTaskManager.getInstance().queueIndexedTask(
                        14, null);
                title = R.string.browser_title_recharge;
                break;
            // Package purchase for the packageId set by startWithUrl. There is no task fallback:
            // the token is appended whatever encodedUserToken returns.
            case 15:
                StringBuilder builderURL = new StringBuilder();
                builderURL.append(PrisConfig.getBaoyueBuyUrl());
                builderURL.append(builderURL.toString().indexOf("?") > 0 ? '&'
                        : '?');
                builderURL.append("").append(
                        encodedUserToken());
                builderURL.append("&dev=").append(encodedDeviceInfo());
                builderURL.append("&packageId=").append(packageId);
                builderURL = appendUtmParams(builderURL);
                url = builderURL.toString();

                queryOrderStatus();

                title = R.string.browser_title_trade;
                break;
            // Types 20 and 21 only set a title, and the url extra from the intent is loaded as
            // given.
            case 20:
                title = R.string.article_menu_translate_text;
                break;
            case 21:
                title = R.string.article_menu_dictionary_text;
                break;
            // Types 30 to 32 load a fixed help page at once. The shared load step below still runs
            // for any url the intent carried.
            case 30:
                title = R.string.browser_title_share_rule;
                webView.loadUrl("http://reader.example/help/mshare");
                break;
            case 31:
                title = R.string.browser_title_upload_declaration;
                webView.loadUrl("http://reader.example/myspace.do?operation=agreement");
                break;
            case 32:
                title = R.string.browser_title_upload_difference;
                webView.loadUrl("http://reader.example/help/mshare");
                break;
            case 33:
                title = R.string.browser_title_activities;

                // The activities page URL comes from configuration with no token added.
                url = PrisConfig.getActivitiesUrl();
                break;
            // Sign-in page with the user token. A title of -1 leaves the current title, and the
            // getdaysign command opens this type.
            case 34: {
                StringBuilder userBuilder = new StringBuilder();
                userBuilder.append(PrisConfig.getQiandaoUrl());
                userBuilder.append(userBuilder.toString().indexOf("?") > 0 ? '&' : '?');
                userBuilder.append("").append(encodedUserToken());
                url = userBuilder.toString();

                title = -1;
            }
            break;
            case 35: {
                StringBuilder userBuilder = new StringBuilder();
                userBuilder.append(PrisConfig.getHongbaoUrl());
                userBuilder.append(userBuilder.toString().indexOf("?") > 0 ? '&' : '?');
                userBuilder.append("").append(encodedUserToken());
                url = userBuilder.toString();

                title = R.string.self_fragment_hongbao;
            }
            break;
            case 36: {
                StringBuilder url2 = new StringBuilder();
                url2.append(PrisConfig.getHongbaoExchangeUrl());
                url2.append(url2.toString().indexOf("?") > 0 ? '&' : '?');
                url2.append("").append(encodedUserToken());
                url = url2.toString();

                title = R.string.self_fragment_hongbao_exchange;
            }
            break;
            // Loads the intent's url unchanged and leaves the title alone.
            case 40:
            case 53:
                title = -1;
                break;
            // Requires a url extra. It adds the user token plus platform and internal flags, then
            // queues the order-status query.
            case 41:
                StringBuilder builderURL2 = new StringBuilder(url);
                builderURL2.append(url.indexOf("?") > 0 ? '&' : '?');
                builderURL2.append("").append(
                        encodedUserToken());
                builderURL2.append("&platform=1");
                builderURL2.append("&internal=true");

                url = builderURL2.toString();
                queryOrderStatus();

                title = -1;
                break;
            // Types 42, 50 and 51 share the points-page pattern: a configured base, then a guest
            // or user token chosen by ServiceFacade.isGuest().
            case 42: {
                url = PrisConfig.getCarnivalUrl();
                StringBuilder builder = new StringBuilder(url);
                builder.append(url.indexOf("?") > 0 ? '&' : '?');
                builder.append("");
                if (ServiceFacade.getInstance().isGuest()) {
                    builder.append(encodedGuestToken());
                } else {
                    builder.append(encodedUserToken());
                }
                url = builder.toString();
                title = R.string.browser_title_carnival;
            }
            break;
            case 50: {
                url = PrisConfig.getMasterInfoUrl();
                StringBuilder builder = new StringBuilder(url);
                builder.append(url.indexOf("?") > 0 ? '&' : '?');
                builder.append("");
                if (ServiceFacade.getInstance().isGuest()) {
                    builder.append(encodedGuestToken());
                } else {
                    builder.append(encodedUserToken());
                }
                url = builder.toString();
                title = R.string.browser_title_master_info;
            }
            break;
            case 51: {
                url = PrisConfig.getMasterLevelUrl();
                StringBuilder builder = new StringBuilder(url);
                builder.append(url.indexOf("?") > 0 ? '&' : '?');
                builder.append("");
                if (ServiceFacade.getInstance().isGuest()) {
                    builder.append(encodedGuestToken());
                } else {
                    builder.append(encodedUserToken());
                }
                url = builder.toString();
                title = R.string.browser_title_master_level;
            }
            break;
            case 52:
                title = R.string.browser_title_read_taste;
                webView.loadUrl("");
                break;
            // Unknown types stop here, so neither the title nor the web view changes.
            default:
                return;
        }

        // Resource ids are positive, so the -1 default and types that assign -1 keep the current
        // title.
        if (title > 0) {
            setTitle(title);
        }

        // Adds the hashed device MAC only when the URL has the tracking prefix; any other URL
        // passes through unchanged.
        url = appendDeviceToUrl(url);

        if (url != null && url.length() > 0) {
            if (url.indexOf("") > 0) {
                StringBuffer buffer = new StringBuffer();
                buffer.append(url);
                // Chooses the separator so that the version and platform parameters extend any
                // existing query, and start one when there is none.
                if (url.indexOf('?') < 0) {
                    buffer.append('?');
                } else {
                    buffer.append('&');
                }

                buffer.append("pris_version=")
                        .append(DensityUtil.getAppVersion(this))
                        .append("&pris_platform=1");
                webView.loadUrl(buffer.toString());
            } else {
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Collects the device id or MAC and a telephony id into JSON, then Base64-encodes and
     * URL-encodes it. A JSONException stops the loop and leaves any pairs already added.
     * Base64.DEFAULT wraps lines and ends with a newline, which URL-encoding turns into %0A.
     */
    private String encodedDeviceInfo() {
        Context aContext = ShareTextHelper.getContext();
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair(
                "did", DeviceUtils
                .getDeviceIdOrMac(aContext)));
        params.add(new BasicNameValuePair("",
                ScreenUtils.getTelephonyDeviceId(aContext)));
        JSONObject json = new JSONObject();
        try {
            for (NameValuePair p : params) {
                json.put(p.getName(), p.getValue());
            }
        } catch (JSONException e) {
        }

        return URLEncoder.encode(Base64.encodeToString(json.toString()
                .getBytes(), Base64.DEFAULT));
    }

    /**
     * Returns null for a null builder. Otherwise it appends a separator and then UTM parameters
     * for types 0, 1, 9 and 10. For every other type only the separator is added, which leaves a
     * trailing '&' or '?'.
     */
    private StringBuilder appendUtmParams(StringBuilder builder) {
        if (builder == null) {
            return null;
        }

        if (builder.length() > 0) {
            builder.append(builder.indexOf("?") > 0 ? '&' : '?');
        }

        switch (type) {
            case 0: {
                builder.append("utm_source=");
                // Only from codes 3 to 7 name a source. Any other code leaves utm_source with no
                // value before utm_medium.
                switch (from) {
                    case 3: {
                        builder.append("bookdetail");
                    }
                    break;
                    case 4: {
                        builder.append("setting");
                    }
                    break;
                    case 5: {
                        builder.append("content");
                    }
                    break;
                    case 6: {
                        builder.append("mainbook");
                    }
                    break;
                    case 7: {
                        builder.append("catalog");
                    }
                    break;
                    default:
                        break;
                }
                builder.append("&utm_medium=androidbuy");

                builder.append("&act=rdpristrade_20121228_01");
            }
            break;
            case 1: {
                builder.append("utm_source=");
                builder.append((from == 1 ? "autosubscribe" : "persional"));
                builder.append("&utm_medium=androidrecharge");
            }
            break;
            case 9:
            case 10: {
                builder.append("utm_source=");
                // Example: type 10 with from 7 appends utm_source=catalog&utm_medium=androidbuy;
                // any other from gives content.
                builder.append((from == 7 ? "catalog" : "content"));
                builder.append("&utm_medium=androidbuy");
            }
            break;
            default:
                break;
        }

        return builder;
    }

    /**
     * Hides the inline wait view as well as the base class's loading dialog. Task results and the
     * save-image flow call this.
     */
    @Override
    public void hideLoadingDialog() {
        if (waitView != null) {
            waitView.setVisibility(View.GONE);
        }
        super.hideLoadingDialog();
    }

    /**
     * Ignores null and empty titles.
     */
    void setTitleIfValid(String title) {
        if (title != null && title.length() > 0) {
            if (title.indexOf("") == -1) {
                setTitle(title);
            }
        }
    }

    /**
     * Dispatches a page command by its prefix; the first branch that matches wins. The return
     * value reports whether the caller should treat the URL as consumed, and some branches act
     * while leaving it false.
     */
    boolean handleWebUrl(WebView view, String url) {
        boolean processed = false;

        // web:reload
        if (url.startsWith("web:reload")) {
            // Reloads the current page and marks the command consumed.
            webView.reload();
            processed = true;
        }
        // web:setTitle;data=
        else if (url.startsWith("web:setTitle")) {
            try {
                // The text after the data= prefix is URL-decoded and parsed as JSON, and only its
                // title field is used. A malformed payload, or a URL shorter than the prefix,
                // throws and is ignored.
                String decoded = UrlDecoder.decode(url.substring("web:setTitle;data=".length()));
                JSONObject json = new JSONObject(decoded);
                String title = json.optString("title");
                if (!TextUtils.isEmpty(title)) {
                    setTitleIfValid(title);
                }
            } catch (Exception e) {
            }
        }
        // web:saveImage;url=
        else if (url.startsWith("web:saveImage")) {
            // Shows the loading dialog and stores the save task in requestId; notifyText or
            // notifyTextError hides the dialog and shows a toast. Nothing happens when the url
            // parameter is missing.
            Map<String, String> params = parseSemicolonParams(url);

            String imageUrl = params.get("url");
            if (!TextUtils.isEmpty(imageUrl)) {
                showLoadingDialog();
                requestId = PrisTaskManager.getInstance().saveImage(imageUrl);

                ActionTracker.logEvent(4228);
            }
        }
        // web:closeCurrentPage;presentCount=
        else if (url.startsWith("web:closeCurrentPage")) {
            // Example: closeCurrentPage;presentCount=3 shows the reward toast with 3 filled in
            // before the page closes. Without the parameter, the page closes with no toast.
            if (url.startsWith("web:closeCurrentPage;presentCount=")) {
                String presentCount = url.substring("web:closeCurrentPage;presentCount=".length());
                ToastUtils.showToast(this, String.format(getString(R.string.reward_success), presentCount));
            }

            processed = true;
            finish();
        }
        // web:getLoginUserToken;needClientLogin=
        else if (url.startsWith("web:getLoginUserToken")) {
            // Guests get an empty token when needClientLogin=false, and otherwise go to login with
            // request code 101, which onActivityResult answers by querying again. A logged-in user
            // gets the cached token once, or a fresh query that notifyAccount answers.
            if (ServiceFacade.getInstance().isGuest()) {
                String needClientLogin = parseSemicolonParams(url).get("needClientLogin");
                if (needClientLogin != null && needClientLogin.equals("false")) {
                    webView.loadUrl("javascript:active.tokenCallBack('')");
                } else {
                    LoginCollectionActivity.startForResult(this, 5, 101);
                }
            } else {
                if (loginToken != null) {
                    webView.loadUrl("javascript:active.tokenCallBack('" + loginToken + "')");
                    loginToken = null;
                } else {
                    queryOrderStatus();
                }
            }
            processed = true;
        }
        // web:receiveLoginUserTokenSuccess
        else if (url.startsWith("web:receiveLoginUserTokenSuccess")) {
            // The page has confirmed it received the token, so the cached copy is dropped and the
            // next request queries again.
            loginToken = null;
            processed = true;
        }
        // web:getwapaddbookclick;data=
        else if (url.startsWith("web:getwapaddbookclick;data=")) {
            // A book already held locally is reported to the page at once with code 0. Otherwise a
            // subscribe task is queued and its id kept in requestIds; notifyFeedDetail then
            // reports 0, or -1 on error. Parse failures are ignored.
            processed = true;
            try {
                String extra = url.substring("web:getwapaddbookclick;data=".length());
                JSONObject json = new JSONObject(URLDecoder.decode(extra));
                String sourceid = json.optString("");
                if (!TextUtils.isEmpty(sourceid)) {
                    Object local = DataCenter.getIGroupable(sourceid, DataCategory.Book, DataCategory.Subscribe);
                    if (local != null) {
                        notifyBookCompleted(0);
                    } else {
                        Subscribe subscribe = new Subscribe(sourceid);
                        requestIds.add(PrisTaskManager.getInstance().queueSubscribeWithFlag(subscribe, 0));
                    }
                }
            } catch (Exception e) {
            }
        }
        // web:doTradeSuccess
        else if (url.startsWith("web:doTradeSuccess")) {
            // Records the purchase, then either reports it to pendingCallback or queues a
            // subscribe task.
            handleTradeSuccess(url);

            processed = true;
        } else if (url.startsWith("web:doTradeBaoYueSuccess")) {
            // Package purchase completed; handleBaoYueSuccess reports the book id.
            handleBaoYueSuccess(url);

            processed = true;
        }
        // web:doRechargeSuccess
        else if (url.startsWith("web:doRechargeSuccess")) {

        }
        //
        else if (url.indexOf("cmcc/bind/callback.do") > 0) {
            // Matches the carrier bind callback anywhere after the first character and splits its
            // query on '&'. A mobile number is saved as a login of type -6 for the current user,
            // and the stored login is queued.
            Map<String, String> params = parseParams(url, "&");
            String mobile = params.get("");

            if (mobile != null && mobile.length() > 0) {
                LoginResult result = new LoginResult(-6);
                result.setAccount(mobile);
                WeiboAccountStore.saveLogin(this, ServiceFacade.getInstance().getUserName(), result);
                PrisTaskManager.getInstance().queueLoginResult(WeiboAccountStore.getLoginAnyState(result.getType()));
            }
        }
        // web:doBindCmccMobileSuccess;mobile=
        else if (url.startsWith("web:doBindCmccMobileSuccess")) {
            // Same save-and-queue as the callback above, but the mobile number arrives as a
            // semicolon parameter.
            Map<String, String> params = parseSemicolonParams(url);
            String mobile = params.get("mobile");
            if (mobile != null && mobile.length() > 0) {
                LoginResult result = new LoginResult(-6);
                result.setAccount(mobile);
                WeiboAccountStore.saveLogin(this, ServiceFacade.getInstance().getUserName(), result);
                PrisTaskManager.getInstance().queueLoginResult(WeiboAccountStore.getLoginAnyState(result.getType()));
            }
        }
        // web:doUnBindCmccMobileSuccess
        else if (url.startsWith("web:doUnBindCmccMobileSuccess")) {
            // Deletes the stored type -6 login and queues an empty result of that type.
            WeiboAccountStore.deleteLogin(this, -6);

            LoginResult result = new LoginResult(-6);
            PrisTaskManager.getInstance().queueLoginResult(result);
        }
        // 处理APP相关接口
        else if (PrisApp.handleWebCommand(this, view, url)) {
            // PrisApp gets every command that none of the branches above matched. The branches
            // below run only when it declines, so a prefix it handles never reaches them.
            processed = true;
        }
        // web:getbookreadclick;sourceid=
        else if (url.startsWith("web:getbookreadclick;")) {
            // Opens the book for immediate reading through a Subscribe built with kind 8, then
            // steps the page back one entry.
            Map<String, String> params = parseSemicolonParams(url);

            String sourceid = params.get("sourceid");
            if (!TextUtils.isEmpty(sourceid)) {
                Subscribe subscribe = new Subscribe(sourceid, 8);
                SubsInfoActivity.startWithImmediateRead(this, subscribe, true);
                webView.loadUrl("javascript:active.gotoprevpage()");
            }
            processed = true;
        }
        // web:getsourcereadclick;sourceid=
        else if (url.startsWith("web:getsourcereadclick;")) {
            // Same as the branch above, but the Subscribe is built from the id alone.
            Map<String, String> params = parseSemicolonParams(url);
            String sourceid = params.get("sourceid");
            if (!TextUtils.isEmpty(sourceid)) {
                Subscribe newSubscribe = new Subscribe(sourceid);
                SubsInfoActivity.startWithImmediateRead(this, newSubscribe, true);
                webView.loadUrl("javascript:active.gotoprevpage()");
            }
            processed = true;
        }
        // web:gotoprevpage
        else if (url.startsWith("web:gotoprevpage")) {
            // The step count defaults to 1 when the parameter is missing or not a number, since
            // Integer.parseInt throws NumberFormatException for both. Example: a count of 2 calls
            // goBackOrForward(-2).
            Map<String, String> params = parseSemicolonParams(url);
            String page = params.get("");
            if (webView != null) {
                int count = 1;
                try {
                    count = Integer.parseInt(page);
                } catch (NumberFormatException e) {
                }
                webView.goBackOrForward(-1 * count);
            }

        }
        // web:getclientsharemodule;data=
        else if (url.startsWith("web:getclientsharemodule;data=")) {
            // The payload is URL-decoded JSON. moduleType holds a JSON array of share ids such as
            // _share_weixin; each is mapped by shareTypeOf, and unknown ids are dropped.
            processed = true;

            String data = url.substring("web:getclientsharemodule;data=".length());
            try {
                JSONObject json = new JSONObject(URLDecoder.decode(data));
                List<Integer> items = new LinkedList<Integer>();

                JSONArray shares = new JSONArray(json.optString("moduleType"));
                if (shares != null) {
                    final int N = shares.length();
                    for (int i = 0; i < N; ++i) {
                        Integer type = shareTypeOf(shares.optString(i));
                        if (type != null) {
                            items.add(type);
                        }
                    }
                }

                // An empty item list makes showShareDialog use its default items. Any parse error
                // abandons the dialog silently.
                showShareDialog(json.optString("activityId"), json.optString("title"),
                        json.optString("summary"), json.optString("url"),
                        json.optString("topicId"), json.optString("pics"),
                        json.optString("data"), items);
            } catch (Exception e) {
            }
        }
        // web:dopayforalipay;data=
        else if (url.startsWith("web:dopayforalipay")) {
            // The data parameter is URL-decoded, Base64-decoded and decrypted with desKey. Missing
            // data or a failed decrypt returns true early, without starting payment.
            Map<String, String> params = parseSemicolonParams(url);
            String data = params.get("data");
            if (TextUtils.isEmpty(data)) {
                return true;
            }

            byte[] decodedStr = Base64Util.decode(URLDecoder
                    .decode(data));

            final String rawInfo = AuthEncoder.decrypt(decodedStr, "UTF-8",
                    desKey);
            if (rawInfo == null) {
                return true;
            }
            // The payment SDK's pay call blocks until the user finishes, so it runs on a new
            // thread. Its result string is URL-encoded and handed back to the page on the UI
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(BrowserActivity.this);

                    final String pay = alipay.pay(rawInfo);
                    final String status = URLEncoder.encode(pay);

                    if (webView != null) {
                        // The activity may be destroyed while payment is in progress, so webView
                        // is checked both before posting and again inside the posted runnable.
                        webView.post(new Runnable() {

                            @Override
                            public void run() {
                                if (webView != null) {
                                    webView.loadUrl("javascript:active.payforalipaycallback('"
                                            + status + "')");
                                }
                            }

                        });
                    }
                }
            }).start();
        }
        // web:dopayforweixin;data=
        else if (url.startsWith("web:dopayforweixin")) {
            // Decrypts the payload as the branch above does, then splits it on '&' into request
            // fields for WXShareHelper.sendPay. The outcome reaches the page later through
            // onEvent.
            Map<String, String> params = parseSemicolonParams(url);
            String data = params.get("data");
            if (TextUtils.isEmpty(data)) {
                return true;
            }
            byte[] decodedStr = Base64Util.decode(URLDecoder
                    .decode(data));

            String rawInfo = AuthEncoder.decrypt(decodedStr, "UTF-8", desKey);
            if (rawInfo == null) {
                return true;
            }
            Map<String, String> req = parseParams(rawInfo, "&");
            PrisApp app = PrisApp.getInstance();
            WXShareHelper.sendPay(app.getWxApi(), req);
        }
        // web:wapChannel;action=&data=
        else if (url.startsWith("web:wapChannel;")) {
            // action and data come from the query after the prefix. The fetched response is
            // URL-encoded and passed to pris.wapChannelCallback together with the action; an empty
            // response is passed as ''.
            Map<String, String> kv = DensityUtil.parseQuery(url.substring("web:wapChannel;".length()));

            final String action = kv.get("action");
            String data = kv.get("data");

            rx.Subscription subscription = ServiceClient.getInstance().getDataService().fetchString(action, data)
                    .subscribe(new ErrorSubscriber() {
                        @Override
                        public void onNext(Object response) {
                            showChannelResult((String) response);
                        }

                        public void showChannelResult(String res) {
                            final String format = "javascript:pris.wapChannelCallback('" + action + "',";
                            // Example: action a with response r builds
                            // pris.wapChannelCallback('a','r'); an empty response builds
                            // pris.wapChannelCallback('a','').
                            String invoker = !TextUtils.isEmpty(res) ? format + "'" + URLEncoder.encode(res) + "')" : format + "'')";

                            webView.loadUrl(invoker);
                        }

                        // Service errors are only printed, so the page gets no callback for a
                        // failed fetch.
                        @Override
                        public void onServiceError(ServiceException exception) {
                            exception.printStackTrace();
                        }
                    });
            // Kept in the composite set so onDestroy can cancel a fetch still in flight.
            subscriptions.add(subscription);
            processed = true;
        }
        // web:noticeStats;activity=&position=&data=
        else if (url.startsWith("web:noticeStats;")) {
            Map<String, String> kv = DensityUtil.parseQuery(url.substring("web:noticeStats;".length()));

            final String activity = kv.get("activity");
            String position = kv.get("position");
            String data = kv.get("data");

            // Account-page activities use data as the event id itself. Detail and statistic split
            // data on ';': for e1;a;b the event is e1 with arguments a and b.
            if ("account_balance".equals(activity) || "account_gift".equals(activity)
                    || "account_event".equals(activity) || "account_help".equals(activity)) {
                if (!TextUtils.isEmpty(data)) {
                    EventTracker.trackPoint(data, new String[0]);
                }
            } else if ("detail".equals(activity) || "statistic".equals(activity)) {
                if (!TextUtils.isEmpty(data)) {
                    String[] sub = data.split(";");
                    if (sub.length > 0) {
                        if (sub.length > 1) {
                            String[] ids = Arrays.copyOfRange(sub, 1, sub.length);
                            EventTracker.trackPoint(sub[0], ids);
                        } else {
                            EventTracker.trackPoint(sub[0], new String[0]);
                        }
                    }
                }
            } else if ("dailysign".equals(activity)) {
                // Daily-sign events are chosen by the position parameter; an unknown position
                // tracks nothing.
                if ("topAd".equals(position)) {
                    EventTracker.trackPoint("", new String[]{});
                } else if ("signBtn".equals(position)) {
                    EventTracker.trackPoint("", new String[]{});
                } else if ("calendarBtn".equals(position)) {
                    EventTracker.trackPoint("", new String[]{});
                } else if ("bonusBtn".equals(position)) {
                    EventTracker.trackPoint("", new String[]{});
                } else if ("entranceSwitch".equals(position)) {
                    EventTracker.trackPoint("", new String[]{});
                } else if ("remindSwitch".equals(position)) {
                    EventTracker.trackPoint("", new String[]{});
                }
            }

            processed = true;
        }
        // web:getbookreward;entryid=
        else if (url.startsWith("web:getbookreward;")) {
            Map<String, String> params = DensityUtil.parseQuery(url.substring("web:getbookreward;".length()));
            String entryId = params.get("entryid");
            if (!TextUtils.isEmpty(entryId)) {
                // The command is marked consumed only when an entry id is present.
                processed = true;
                RewardFansActivity.start(this, entryId);
                EventTracker.trackPoint("",new String[]{});
            }
        }
        // web:getbookcomment;entryid=
        else if (url.startsWith("web:getbookcomment;")) {
            Map<String, String> params = DensityUtil.parseQuery(url.substring("web:getbookcomment;".length()));
            String entryId = params.get("entryid");
            if (!TextUtils.isEmpty(entryId)) {
                processed = true;
                BookCommentActivity.start(this, entryId);
                EventTracker.trackPoint("",new String[]{});
            }
        }

        //web:getdaysign;
        else if (url.startsWith("web:getdaysign;")) {
            // Opens a new instance of type 34. loadPage rebuilds that URL from configuration with
            // the user token, so the url passed here is replaced.
            startForUrl(this, PrisConfig.getQiandaoUrl(), 0, 34);
            EventTracker.trackPoint("",new String[]{});
            processed = true;
        }

        // false lets the web view go on handling the URL.
        return processed;
    }

    /**
     * Called by EventBus when a SizeBean is posted. Posting to the web view runs the callback on
     * the UI thread whichever thread sent the event, and the null checks cover an activity
     * destroyed in between.
     */
    public void onEvent(final SizeBean bean) {
        if (webView != null) {
            webView.post(new Runnable() {

                @Override
                public void run() {
                    if (webView != null) {
                        webView
                                .loadUrl("javascript:active.payforweixincallback('"
                                        + bean.getSize() + "')");
                    }
                }
            });
        }
    }

    /**
     * Only URLs with the tracking prefix get the device MAC, digested with AuthEncoder.digest
     * before it is appended. With no MAC, the URL is returned unchanged.
     */
    static String appendDeviceToUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("http://track.reader.example")) {
                String mac = DeviceUtils.getWifiMac(ShareTextHelper
                        .getContext());
                if (mac != null) {
                    mac = AuthEncoder.digest(mac);
                    StringBuilder builder = new StringBuilder(url);
                    builder.append(url.indexOf('?') > 0 ? '&' : '?');
                    builder.append("").append(mac);

                    url = builder.toString();
                }
            }
        }

        return url;
    }

    /**
     * A share counts as successful only when its id equals this activity's shareId, so results for
     * shares started elsewhere are ignored. A failure is logged as result 0 only when a topic id
     * is set.
     */
    private WXSendCallback wxCallback = new WXSendCallback() {
        @Override
        public void onSendSuccess(String shareId) {
            if (shareId != null && BrowserActivity.this.shareId != null
                    && BrowserActivity.this.shareId.equals(shareId)) {
                onShareSucceeded();
            }
        }

        @Override
        public void onSendFailed(String shareId, String error) {
            if (!TextUtils.isEmpty(topicId)) {
                ActionTracker.logShareResult(topicId, WeiboAccount.getSourceName(sourceType), 0, 6, "Activity");
            }
        }
    };

    /**
     * Shared URL, logged by onShareSucceeded.
     */
    String shareUrl;

    /**
     * Strips the _share_ prefix and maps the remaining name to a share panel type code; ids
     * without the prefix, or with an unlisted name, give null. Example: _share_weixin gives 1,
     * _share_qzone gives 7.
     */
    private static Integer shareTypeOf(String shareId) {
        Integer type = null;
        if (shareId != null && shareId.startsWith("_share_")) {

            String ssid = shareId.substring("_share_".length());
            if ("tsina".equals(ssid)) {
                type = 4;
            } else if ("ttengxun".equals(ssid)) {
                type = 10;
            } else if ("yixinquan".equals(ssid)) {
                type = 2;
            } else if ("yixin".equals(ssid)) {
                type = 3;
            } else if ("".equals(ssid)) {
                type = 11;
            } else if ("weixinquan".equals(ssid)) {
                type = 0;
            } else if ("weixin".equals(ssid)) {
                type = 1;
            } else if ("alipay".equals(ssid)) {
                type = 23;
            } else if ("youdaonote".equals(ssid)) {
                type = 12;
            } else if ("dongtai".equals(ssid)) {
                type = 5;
            } else if ("sixin".equals(ssid)) {
                type = 8;
            } else if ("yinxiangnote".equals(ssid)) {
                type = 13;
            } else if ("".equals(ssid)) {
                type = 16;
            } else if ("qzone".equals(ssid)) {
                type = 7;
            } else if ("qqfriend".equals(ssid)) {
                type = 6;
            } else if ("renren".equals(ssid)) {
                type = 17;
            } else if ("".equals(ssid)) {
                type = 19;
            } else if ("kaixin".equals(ssid)) {
                type = 18;
            } else if ("email".equals(ssid)) {
                type = 9;
            } else if ("message".equals(ssid)) {
                type = 15;
            } else if ("douban".equals(ssid)) {
                type = 20;
            } else if ("other".equals(ssid)) {
                type = 21;
            }
        }
        return type;
    }

    /**
     * When the page lists no items, types 5 and 8 are added to the caller's list and the panel is
     * filled with its flag set. Each call builds a new handler holding this share's payload and
     * shows the panel at the full size of the root view.
     */
    private void showShareDialog(String activityId, String title, String summary, String shareUrl, String topicId, String pics, String data, List<Integer> items) {
        boolean isDefault = items.size() == 0;
        if (isDefault) {
            items.add(5);
            items.add(8);
            shareView.fillPages(items, true);
        } else {
            shareView.fillPages(items, false);
        }

        BrowserShareHandler handler = new BrowserShareHandler(this, activityId,
                title, summary, shareUrl, topicId, pics, data);
        shareView.setActionListener(handler);
        shareView.showAt(getContentRootView(), getContentRootView().getWidth(),
                getContentRootView().getHeight(), 0);
    }

    /**
     * An empty token sends nothing. Otherwise the page receives the URL-encoded token through
     * shareCompleted.
     */
    void notifyShareCompleted(String token) {
        if (webView != null) {
            if (!TextUtils.isEmpty(token)) {
                webView.loadUrl("javascript:active.shareCompleted('"
                        + URLEncoder.encode(token) + "')");
            }
        }
    }

    /**
     * Wraps the code as a string in JSON. Example: code -1 becomes {"code":"-1"}, URL-encoded
     * before it is passed to getBookCompleted.
     */
    private void notifyBookCompleted(int code) {
        if (webView != null) {
            String format = "{\"code\":\"%d\"}";
            String result = String.format(format, code);
            webView.loadUrl("javascript:active.getBookCompleted('"
                    + URLEncoder.encode(result) + "')");
        }
    }

    /**
     * Share state that the share callbacks, onShareSucceeded and onActivityResult read.
     */
    String shareToken;
    String shareId;
    String topicId;
    int sourceType;
    /**
     * Same id check and failure logging as wxCallback, for the generic share entry.
     */
    private ShareResultListener shareCallback = new ShareResultListener() {
        @Override
        public void onSuccess(String shareId) {
            if (shareId != null && BrowserActivity.this.shareId != null
                    && BrowserActivity.this.shareId.equals(shareId)) {
                onShareSucceeded();
            }
        }

        @Override
        public void onFailure(String shareId, String error) {

            if (!TextUtils.isEmpty(topicId)) {
                ActionTracker.logShareResult(topicId, WeiboAccount.getSourceName(sourceType), 0, 6, "Activity");
            }
        }
    };

    /**
     * Same id check and failure logging as wxCallback, for the YX share entry.
     */
    private ShareCallback yxCallback = new ShareCallback() {
        @Override
        public void onSuccess(String shareId) {
            if (shareId != null && BrowserActivity.this.shareId != null
                    && BrowserActivity.this.shareId.equals(shareId)) {
                onShareSucceeded();
            }
        }

        @Override
        public void onError(String shareId, String error) {

            if (!TextUtils.isEmpty(topicId)) {
                ActionTracker.logShareResult(topicId, WeiboAccount.getSourceName(sourceType), 0, 6, "Activity");
            }
        }
    };

    /**
     * This callback carries no share id, so every success reaches onShareSucceeded.
     */
    QQShareCallback qqCallback = new QQShareCallback() {
        @Override
        public void onSuccess() {
            onShareSucceeded();
        }

        @Override
        public void onFailure(String error) {
            if (!TextUtils.isEmpty(topicId)) {
                ActionTracker.logShareResult(topicId, WeiboAccount.getSourceName(sourceType), 0, 6, "Activity");
            }
        }
    };

    /**
     * Only RESULT_OK is handled. Code 101 is the login started by getLoginUserToken and queries
     * again; code 102 tells the page the share finished and posts a topic comment when a topic is
     * set.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    queryOrderStatus();
                    break;
                case 102:
                    notifyShareCompleted(shareToken);
                    if (!TextUtils.isEmpty(topicId)) {
                        SocialTaskManager.postTopicCommentRequest(new TopicEntry(topicId),
                                null, sourceType, "");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * With a topic id, it posts the topic comment and logs result 1. The page is then notified
     * with the share token, and the share itself is always logged.
     */
    final void onShareSucceeded() {
        if (!TextUtils.isEmpty(topicId)) {
            SocialTaskManager.postTopicCommentRequest(new TopicEntry(topicId),
                    null, sourceType, "");
            ActionTracker.logShareResult(topicId, WeiboAccount.getSourceName(sourceType), 1, 6, "Activity");
        }

        notifyShareCompleted(shareToken);
        ActionTracker.logShare(shareUrl, WeiboAccount.getSourceName(sourceType), 1, 5, "Activity");
    }

    private rx.subscriptions.CompositeSubscription subscriptions;

    /**
     * The book id goes to pendingCallback with null chapter ids when one is set, and otherwise to
     * a timed task. The purchase is then announced in both cases.
     */
    private void handleBaoYueSuccess(String url) {
        if (url != null && url.length() > 0) {
            Map<String, String> params = parseSemicolonParams(url);

            String bookId = params.get("");
            if (bookId != null && bookId.length() > 0) {
                if (pendingCallback != null) {
                    pendingCallback.report(bookId, null);
                } else {
                    PrisTaskManager.getInstance().queueTimedTask(bookId, false,
                            false, 0);
                }
                PrisTaskManager.getInstance().notifyBookPurchased(bookId);
            }
        }
    }

    /**
     * With a callback, the purchase is written locally and reported. Listed chapter ids, for
     * example c1,c2, split into two entries that are marked paid; with none, the whole book is
     * marked paid. Without a callback, a subscribe task with flag 1 is queued instead, and this
     * path needs subscribe set.
     */
    private void handleTradeSuccess(String url) {
        if (pendingCallback != null) {
            Map<String, String> params = parseSemicolonParams(url);

            String bookId = params.get("bookId");
            String chapterIds = params.get("chapterIds");

            String type = params.get("type");

            if (type == null || !type.equals("")) {
                Context context = ShareTextHelper.getContext();

                String username = ServiceFacade.getInstance().getUserName();
                if (chapterIds != null && chapterIds.length() > 0) {
                    String[] cids = chapterIds.split(",");
                    BookDao.markChaptersPaid(context, username, bookId, cids);
                } else {
                    BookLayout findBookRecord = BookDao.findBookRecord(context, username, bookId);
                    // When the record's width is 2, its height is set to 1 and 0x100 is OR-ed into
                    // the local subscribe's book state before the book is marked paid.
                    if (findBookRecord != null && findBookRecord.width == 2) {
                        findBookRecord.height = 1;
                        BookDao.updateBook(context, username, bookId, findBookRecord);

                        // 标记为已付费
                        BookDao.markChaptersPaid(context, username, bookId, (String[]) null);

                        Subscribe subscribeLocal = SubscribeDbManager.findSubscribe(
                                context,
                                username,
                                new Subscribe(bookId, null, 8));
                        if (subscribeLocal != null) {
                            subscribeLocal.setBookState(subscribeLocal.getBookState() | 0x100);
                            SubscribeDbManager.updateBookStateFromSubscribe(context, username, subscribeLocal);
                        }
                    } else {
                        // 标记为已付费
                        BookDao.markChaptersPaid(context, username, bookId, (String[]) null);
                    }
                }

                pendingCallback.report(bookId, chapterIds);

                // CM-read purchases close the page after reporting; others stay open.
                if (subscribe.isBookCMRead()) {
                    finish();
                }
            }
        } else {
            requestId = PrisTaskManager.getInstance().queueSubscribeWithFlag(subscribe, 1);
        }
    }

    /**
     * The delimiter is a regular expression, as String.split treats it. Pairs with no '=' or
     * starting with '=' are skipped, values keep any later '=', a repeated key keeps its last
     * value, and insertion order is preserved. Example: x;a=1;b=c=d gives a=1 and b=c=d. Values
     * are not decoded.
     */
    public static Map<String, String> parseParams(String params, String delimiters) {
        Map<String, String> paramsMap = new LinkedHashMap<String, String>();

        for (String pair : params.split(delimiters)) {
            int idx = pair.indexOf("=");
            if (idx > 0) {
                paramsMap.put(pair.substring(0, idx), pair.substring(idx + 1));
            }
        }

        return paramsMap;
    }

    /**
     * The command prefix is the first segment and has no '=', so only the name=value parts after
     * it reach the map.
     */
    public static Map<String, String> parseSemicolonParams(String url) {
        return parseParams(url, ";");
    }

    /**
     * Queues a lookup keyed by the web view's current URL, or null when there is no view. The
     * returned URL or account keys arrive in orderListener under the new requestId.
     */
    private void queryOrderStatus() {
        String current = webView != null ? webView.getUrl() : null;
        requestId = PrisTaskManager.getInstance().queueStringKeyTask(current);
    }

    /**
     * Encrypts the display name with desKey, then Base64-encodes and URL-encodes it. Returns null
     * when encryption returns null; types 0, 1, 9 and 10 then fall back to a queued task.
     */
    private String encodedUserToken() {
        byte[] encoded = AuthEncoder.encrypt(ServiceFacade.getInstance()
                .getDisplayName(), "UTF-8", BrowserActivity.desKey);

        return encoded == null ? null : URLEncoder.encode(Base64.encodeToString(
                encoded, Base64.DEFAULT));
    }

    /**
     * Same encoding as encodedUserToken, applied to the fixed guest value 0 in place of the
     * display name.
     */
    private String encodedGuestToken() {
        byte[] encoded = AuthEncoder.encrypt("0", "UTF-8", BrowserActivity.desKey);

        return encoded == null ? null : URLEncoder.encode(Base64.encodeToString(
                encoded, Base64.DEFAULT));
    }

    /**
     * Receives results for every PrisTaskManager task, so each method first matches the task id
     * against requestId or requestIds. Text results come from image saving. Result-text and key
     * results carry a URL to load, and an empty URL or an error shows the tips page.
     */
    ResultHandler orderListener = new ResultHandler() {
        @Override
        public void notifyText(int taskId, String result) {
            if (requestId == taskId) {
                hideLoadingDialog();
                ToastUtils.showToast(BrowserActivity.this, R.string.subs_save_image_success);
            }
        }

        @Override
        public void notifyTextError(int taskId, int code, String msg) {
            if (taskId == requestId) {
                hideLoadingDialog();
                ToastUtils.showToast(BrowserActivity.this, R.string.subs_save_image_fail);
            }
        }

        @Override
        public void notifyResultText(int taskId, String result) {
            if (requestId == taskId) {
                if (result != null && result.length() > 0) {
                    webView.loadUrl(result);
                } else {
                    loadTipsPage(webView);
                    hideLoadingDialog();
                }
            }
        }

        @Override
        public void notifyResultTextError(int taskId, int code, String msg) {
            if (requestId == taskId) {
                loadTipsPage(webView);
                hideLoadingDialog();
            }
        }

        @Override
        public void notifyKey(int taskId, String result) {
            if (requestId == taskId) {
                if (result != null && result.length() > 0) {
                    webView.loadUrl(result);
                } else {
                    loadTipsPage(webView);
                    hideLoadingDialog();
                }
            }
        }

        @Override
        public void notifyKeyError(int taskId, int code, String msg) {
            if (requestId == taskId) {
                loadTipsPage(webView);
                hideLoadingDialog();
            }
        }

        // Builds the token from the returned keys, the user name and the login type code. It
        // caches the token and hands it to the page. A JSONException is printed and the page gets
        // nothing.
        @Override
        public void notifyAccount(int taskId, String result) {
            if (taskId == requestId) {
                try {
                    JSONObject token = new JSONObject();
                    token.put("keys", result);

                    token.put("userName",
                            ServiceFacade.getInstance().getUserName());
                    token.put(
                            "atype",
                            ServiceFacade.getInstance()
                                    .getLoginTypeCode());

                    loginToken = token;
                    webView.loadUrl("javascript:active.tokenCallBack('" +
                            loginToken + "')");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void notifyAccountError(int taskId, int code, String msg) {
            if (taskId == requestId) {
                hideLoadingDialog();

                ToastUtils.showToast(BrowserActivity.this, R.string.subs_not_items);
            }
        }

        @Override
        public void notifyArticlePage(int taskId, FeedResponse response, boolean hasMore) {
            if (requestId == taskId) {
                // Continues unless the first error's reason code is 102. The first entry becomes
                // the current subscribe; a book whose download state is 8, 4 or 1024, or whose
                // kind is 2, is queued for download, and other books for a cached book task.
                if (response.errors == null || response.errors.size() <= 0 || response.errors.getFirst().getReasonCode() != 102) {
                    AtomEntry entry = response.entries.getFirst();
                    subscribe = new Subscribe(entry);

                    if (entry.isBook()) {
                        short state = entry.getDownloadState();
                        if ((state == 8)
                                || (state == 4)
                                || (state == 1024) || (entry.getBookKind() == 2)) {
                            PrisTaskManager.getInstance().queueEntryDownload(entry);
                        } else {
                            PrisTaskManager.getInstance().queueBookTaskWithCache(entry);
                        }
                    } else if (entry.isSource()) {
                        PrisTaskManager.getInstance().queueBookTask(entry, 1);
                    }
                }
            }
        }

        @Override
        public void notifyFeedDetail(int taskId, FeedResponse response) {
            // remove(Object) runs only for ids this screen queued, so each add-book request is
            // reported once.
            if (requestIds.remove(Integer.valueOf(taskId))) {
                notifyBookCompleted(0);
            }
        }

        @Override
        public void notifyFeedDetailError(int taskId, int code, String msg) {
            if (requestIds.remove(Integer.valueOf(taskId))) {
                notifyBookCompleted(-1);
            }
        }
    };

    /**
     * WebView.onPause is invoked by reflection, and any exception, including one for a null view,
     * is swallowed so pausing continues.
     */
    @Override
    public void onPause() {
        try {
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(webView, (Object[]) null);
        } catch (Exception e) {
        }

        super.onPause();
    }

    /**
     * Resumes the web view through reflection when one exists; exceptions are swallowed.
     */
    @Override
    public void onResume() {
        try {
            if (webView != null) {
                Class.forName("android.webkit.WebView")
                        .getMethod("onResume", (Class[]) null)
                        .invoke(webView, (Object[]) null);
            }
        } catch (Exception e) {
        }

        super.onResume();
    }

    /**
     * Undoes every registration made in onCreate and clears the shared pendingCallback. The web
     * view is detached from its layout before it is destroyed, and in-flight RX fetches are
     * cancelled.
     */
    @Override
    protected void onDestroy() {
        PrisTaskManager.getInstance().removeListener(orderListener);
        WXEntryActivity.unregisterCallback(wxCallback);
        YXEntryActivity.removeListener(yxCallback);
        ShareEntryActivity.removeListener(shareCallback);

        de.greenrobot.event.EventBus.getDefault().unregister(this);
        pendingCallback = null;

        if (webView != null) {
            if (webViewLayout != null) {
                webViewLayout.removeView(webView);
            }

            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        if (shareView != null) {
            shareView.unregister();
            shareView = null;
        }

        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }

        super.onDestroy();
    }

    /**
     * Back steps through the web history first, and after each step shows the close text only
     * while history remains. At the first page it tracks an event chosen by type and from, then
     * finishes.
     */
    @Override
    protected void closeActivity() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();

            if (headText != null) {
                headText.setVisibility(webView.canGoBack() ? View.VISIBLE : View.GONE);
            }
        } else {
            if (type == 34) {
                EventTracker.trackPoint("", new String[0]);
            } else if (type == 35) {
                EventTracker.trackPoint("", new String[0]);
            } else if (type == 2) {
                EventTracker.trackPoint("", new String[0]);
            } else if (type == 33) {
                EventTracker.trackPoint("", new String[0]);
            } else if (type == 53) {
                EventTracker.trackPoint("", new String[0]);
            } else if (type == 0 || type == 10) {
                if (subscribe != null) {
                    EventTracker.trackPoint("", new String[]{});
                }
            } else if (type == 1) {
                if (from == 8) {
                    EventTracker.trackPoint("", new String[]{});
                } else {
                    EventTracker.trackPoint("", new String[0]);
                }
            }
            finish();
        }
    }

    /**
     * Local fallback page, night or day to match the reading mode, shown when a task returns no
     * URL or fails.
     */
    private void loadTipsPage(WebView webView) {
        if (PRISActivitySetting.isNightMode(this)) {
            webView.loadUrl("file:///android_asset/tipshtml/tips_night.html");
        } else {
            webView.loadUrl("file:///android_asset/tipshtml/tips.html");
        }
    }
}
