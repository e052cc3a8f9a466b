/*
 * Hosts a web page in a chain of screens. Each instance pushes itself on a static stack shared by
 * all instances, loads its "url" intent extra and sends link clicks through handleUrl. Marker
 * words in a link (dbnewopen, dbbackrefresh, dbbackrootrefresh, dbbackroot, dbback) either open a
 * new instance or close one or more stacked instances. The needsReload and refreshOnResume flags
 * that one instance sets on others take effect in their onResume. BrowserChromeClient,
 * BrowserWebViewClient and the ShareJsBridge exposed to page script as duiba_app call back into
 * this class for titles, loading, link handling and share data.
 */
package com.netease.pris.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.NeteaseWebView;

import java.util.Stack;

public class BrowserActivity2 extends BaseActivity {
	/**
	 * Built once from the first instance's WebView default user agent plus a fixed suffix, then
	 * reused by every later instance.
	 */
	private static String userAgent = null;
	/**
	 * Shared by all instances and cleared in onDestroy once no instance is left on the stack;
	 * ShareClickListener, ShareJsBridge and LoginRunnable read it.
	 */
	public static BrowserListener listener;

	protected String url;
	protected TextView shareButton;
	protected String shareTitle;
	protected String shareText;
	protected String shareImage;
	protected String shareLink;
	protected WebView webView;
	protected RelativeLayout webLayout;
	protected View waitView;
	/**
	 * Set on the root instance by a dbbackrootrefresh link; makes onResume load the intent URL
	 * again.
	 */
	protected Boolean needsReload = false;
	/**
	 * Set by refreshOthersOnResume; makes the next onResume call WebView.reload once.
	 */
	protected Boolean refreshOnResume = false;

	/**
	 * Used as the request code when opening a child instance and as the result code a child sets
	 * in its dbbackrefresh branch, so onActivityResult can recognise that case.
	 */
	private int openRequestCode = 100;

	/**
	 * Live instances in the order they were created, so index 0 is the root; the first instance
	 * creates the stack.
	 */
	private static Stack<BrowserActivity2> activityStack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		url = getIntent().getStringExtra("url");
		if (activityStack == null) {
			activityStack = new Stack<BrowserActivity2>();
		}
		activityStack.push(this);
		setContentView(R.layout.browser_layout);
		initWebView();
		if (shareButton != null) {
			shareButton.setOnClickListener(new ShareClickListener(this));
		}
		if (BrowserActivity2.userAgent == null) {
			userAgent = webView.getSettings().getUserAgentString() + " Duiba/1.0.5";
		}
		webView.getSettings().setUserAgentString(userAgent);
		webView.setWebChromeClient(new BrowserChromeClient(this));
		webView.setWebViewClient(new BrowserWebViewClient(this));
		// Page script reaches ShareJsBridge.shareInfo and login under the name duiba_app.
		webView.addJavascriptInterface(new ShareJsBridge(this), "duiba_app");
		// Without a url extra the WebView stays empty.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void hideLoadingDialog() {
		if(waitView != null) {
			waitView.setVisibility(View.GONE);
		}
		super.hideLoadingDialog();
	}

	protected void setShareInfo(String shareTitle, String shareText, String shareImage, String shareLink) {
		this.shareTitle = shareTitle;
		this.shareText = shareText;
		this.shareLink = shareLink;
		this.shareImage = shareImage;
	}

	/**
	 * 以结果码99关闭当前页面
	 */
	protected void closeCurrentPage() {
		Intent intent = new Intent();
		// Result code 99 differs from openRequestCode, so a parent BrowserActivity2 ignores it in
		// onActivityResult.
		setResult(99, intent);
		finishActivity(this);
	}

	/**
	 * 初始化WebView控件及其设置
	 */
	@SuppressLint({ "NewApi", "JavascriptInterface" })
	@SuppressWarnings("deprecation")
	protected void initWebView() {

		webLayout = (RelativeLayout) findViewById(R.id.webview_layout);
		waitView = findViewById(R.id.pris_wait);
		webView = (NeteaseWebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSaveFormData(true);
		webSettings.setSavePassword(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		}
		webSettings.setSupportMultipleWindows(true);
		webView.setLongClickable(true);
		webView.setScrollbarFadingEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setDrawingCacheEnabled(true);
		// update database cache settings
		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
	}

	/**
	 * BrowserChromeClient calls this for each received title; it is protected so a subclass can
	 * show the title somewhere else.
	 */
	protected void updateTitle(WebView webView, String title) {
		this.setTitle(title);
	}

	/**
	 * Returns true when it has handled the link itself, and false for schemes other than http and
	 * https, which BrowserWebViewClient leaves to the WebView. A link equal to this page's own url
	 * is loaded as it is, before any marker check.
	 */
	protected boolean handleUrl(WebView webView, String strUrl) {
		if (strUrl.equals(url)) {
			webView.loadUrl(strUrl);
			return true;
		} else if (strUrl.startsWith("http://") || strUrl.startsWith("https://")) {
			if (strUrl.contains("dbnewopen")) {
				Intent intent = new Intent();
				intent.setClass(this, getClass());
				strUrl = strUrl.replace("dbnewopen", "none");
				intent.putExtra("url", strUrl);
				// The child opens as a new BrowserActivity2 with this rewritten URL.
				startActivityForResult(intent, openRequestCode);
			} else if (strUrl.contains("dbbackrefresh")) {
				strUrl = strUrl.replace("dbbackrefresh", "none");
				Intent intent = new Intent();
				intent.putExtra("url", strUrl);
				// The parent's onActivityResult loads this rewritten URL.
				setResult(openRequestCode, intent);
				finishActivity(this);
			} else if (strUrl.contains("dbbackrootrefresh")) {
				strUrl = strUrl.replace("dbbackrootrefresh", "none");
				// With only this instance on the stack there is no root to go back to, so it just
				// closes.
				if (activityStack.size() == 1) {
					finishActivity(this);
				} else {
					// The root loads its intent URL again when it returns to the front.
					activityStack.get(0).needsReload = true;
					closeAllButRoot();
				}
			} else if (strUrl.contains("dbbackroot")) {
				strUrl = strUrl.replace("dbbackroot", "none");
				if (activityStack.size() == 1) {
					finishActivity(this);
				} else {
					closeAllButRoot();
				}
			} else if (strUrl.contains("dbback")) {
				strUrl = strUrl.replace("dbback", "none");
				finishActivity(this);
			} else if (strUrl.endsWith(".apk") || strUrl.contains(".apk?")) {
				Uri uri = Uri.parse(strUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			} else {
				// After an autologin link, every other stacked instance is marked to reload its
				// page when it is shown again.
				if (strUrl.contains("autologin")) {
					if (activityStack.size() > 0) {
						refreshOthersOnResume();
					}
				}
				webView.loadUrl(strUrl);
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The child's URL, if it sent one, replaces this page's url before loading.
		if (resultCode == openRequestCode) {
			if (data.getStringExtra("url") != null) {
				url = data.getStringExtra("url");
			}
			webView.loadUrl(url);
			// onActivityResult runs before onResume, so clearing the flag here keeps onResume from
			// loading the intent URL over this page.
			needsReload = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only one branch runs per resume, in this priority. The default branch calls the page's
		// optional onDBNewOpenBack hook, through evaluateJavascript on API 19 and up and through a
		// javascript: URL below that.
		if (needsReload) {
			url = getIntent().getStringExtra("url");
			webView.loadUrl(url);
			needsReload = false;
		} else if (refreshOnResume) {
			webView.reload();
			refreshOnResume = false;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.evaluateJavascript("if(window.onDBNewOpenBack){onDBNewOpenBack()}", new CreditsRefreshCallback(this));
		} else {
			webView.loadUrl("javascript:if(window.onDBNewOpenBack){onDBNewOpenBack()}");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activityStack != null) {
			activityStack.remove(this);
		}
		if (activityStack != null && activityStack.size() == 0) {
			listener = null;
		}
	}

	// 关闭除根页面之外的所有页面
	public void closeAllButRoot() {
		// The size is read once because each pop shrinks the stack. The loop finishes the size-1
		// newest instances and leaves index 0; for example, with 3 stacked it finishes two.
		int size = activityStack.size();
		for (int i = 0; i < size - 1; i++) {
			activityStack.pop().finish();
		}
	}

	/**
	 * Removing the instance before finish keeps the stack size correct for later checks, and the
	 * remove in onDestroy then finds nothing.
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	// 标记其他页面在恢复时刷新
	public void refreshOthersOnResume() {
		// Marks every stacked instance except this one; onResume reads the flag and clears it.
		int size = activityStack.size();
		for (int i = 0; i < size; i++) {
			if (activityStack.get(i) != this) {
				activityStack.get(i).refreshOnResume = true;
			}
		}
	}
}
