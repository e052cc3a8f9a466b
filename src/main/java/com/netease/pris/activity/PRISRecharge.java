/*
 * Shows a recharge web page whose URL comes from the "extra_url" intent extra, in a WebView that
 * is created in code and added to the layout's container. Its settings turn on JavaScript and
 * zoom, turn off file access, remove JavaScript interfaces through WebViewSettings, and use
 * reflection to enable overview mode on newer SDKs. The view is kept in a field so that onDestroy
 * can hide and destroy it.
 */
package com.netease.pris.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.image.PrisDeviceInfo;
import com.netease.pris.image.WebViewSettings;

public class PRISRecharge extends BaseActivity
{

    private WebView webView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.ui_recharge);
        String url = this.getIntent() == null ? null : this.getIntent().getStringExtra("extra_url");

        setTitle(R.string.recharge_title);
  
        ViewGroup container = (ViewGroup) findViewById(R.id.container);


        // This local shadows the field until it is assigned at the end of onCreate.
        WebView webView = new WebView(this);
        container.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));

        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setBuiltInZoomControls(true);
        ws.setSupportZoom(true);
        ws.setAllowFileAccess(false);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setUseWideViewPort(true);
        // With a limit of 7 the setter is called only when the SDK level is 8 or higher.
        setSettingIfSupported(ws, "setLoadWithOverviewMode", true, 7);
        WebViewSettings.removeJsInterfaces(webView);
        WebViewSettings.appendUserAgent(webView);

        // Setting any WebViewClient keeps link navigation inside this WebView; returning the super
        // result leaves every URL to be loaded here.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.loadUrl(url);

        this.webView = webView;
    }

    // Calls a boolean WebSettings setter by reflection when the SDK level is above versionLimit.
    public static void setSettingIfSupported(WebSettings ws, String method, boolean value, int versionLimit) {
        if (PrisDeviceInfo.getSdkVersion() > versionLimit)
            try {
                WebSettings.class.getMethod(method, boolean.class).invoke(ws, value);
            } catch (Exception ignored) {
            }
    }

    @Override
    protected void onDestroy()
    {
        if (null != webView)
        {
            // The view is hidden and its children are removed before destroy releases it, and the
            // field is cleared so that later code does not use a destroyed view.
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();

    }

}
