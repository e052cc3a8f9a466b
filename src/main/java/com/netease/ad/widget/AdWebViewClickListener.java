/*
 * Dispatches toolbar clicks in AdWebView by view id. Back and forward act only when the web
 * content has that history and then show a toast. Refresh always reloads, 104 finishes the host
 * activity, and other ids are ignored.
 */
package com.netease.ad.widget;

import android.view.View;
import android.widget.Toast;

class AdWebViewClickListener implements View.OnClickListener{

	final AdWebView webView ;
	
	AdWebViewClickListener(AdWebView webView)
	{
		this.webView = webView ;
	}
	
	@Override
	public void onClick(View view) {
		
		{
			switch(view.getId())
			{
			case 100: // back
				if(webView.iWebContent.canGoBack())
				{
					webView.iWebContent.goBack();
					Toast.makeText(webView.host, "后退", 600).show();
				}

				break;
			case 101: // forward
				if(webView.iWebContent.canGoForward())
				{
					webView.iWebContent.goForward();
					Toast.makeText(webView.host, "前进", 600).show();
				}
				break;
			case 102: // refresh
				webView.iWebContent.reload();
				Toast.makeText(webView.host, "刷新", 600).show();
				break;
			case 104: // exit
				webView.host.finish();
				break;
			default:
				break;
			}
		}


	}

}
