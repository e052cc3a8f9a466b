/*
 * Handles the result of an ad download request. On success with a file it shows a toast and asks
 * the system to open the file as an Android package; on failure it shows an error toast.
 */
package com.netease.ad.widget;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.netease.ad.AdManager;
import com.netease.ad.net.IAdResponseListener;
import com.netease.ad.response.AdResponse;
import com.netease.ad.response.DownLoadResponse;

  class ContentView$1 implements  IAdResponseListener{
	final ContentView contentView;

	ContentView$1(ContentView contentView) {
		this.contentView = contentView;
	}

	@Override
	public void OnAdRequestComplete(AdResponse response) {
		// A result of 0 counts as success, and the response is then cast to DownLoadResponse. A
		// null file shows nothing at all.
		if(response.iResult == 0) {
			DownLoadResponse down = (DownLoadResponse) response;
			if(down.file != null) {
				Toast.makeText(AdManager.getInstance().getContent(), "下载完成", 600).show();
				Intent intent = new Intent();
				// NEW_TASK lets the activity start from the manager's context even when that
				// context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(down.file), "application/vnd.android.package-archive");
				AdManager.getInstance().getContent().startActivity(intent);
			}
		}
		else {
			Toast.makeText(AdManager.getInstance().getContent(), "下载安装包失败", 600).show();
		}
	}
}
