/*
 * Turns offline download status codes into system notifications through one lazily created shared
 * instance. dispatchResult maps each code to a single NotificationHelper call and logs the error
 * and success cases. Codes outside 0 to 7 show nothing.
 */
package com.netease.pris.offline;

import com.netease.Log.Logger;
import com.netease.b.subscribe.NotificationHelper;
import com.netease.b.subscribe.ShareTextHelper;

public class ProcessNotifier {
	static ProcessNotifier instance = null;
	public static ProcessNotifier getInstance() {
		if (instance == null) {
			instance = new ProcessNotifier();
		}
		
		return instance;
	}
	
	// status: 1 progress, 2-5 errors, 6 file count limit, 7 success
	public void dispatchResult(int status, ProcessResult result) {
		// A null result suppresses every code, including code 6, whose notification does not use
		// the result.
		if (result == null) {
			return;
		}
		switch (status) {
			case 1:
				NotificationHelper.showOfflineDownloadProgress(result);
				break;
			case 2:
			case 3:
			case 4:
			case 5:
				NotificationHelper.showOfflineDownloadError(status, result);
				Logger.info("updateNotification", "ProcessListener.STATUS_ERROR");
				break;
			case 6:
				NotificationHelper.showFileCountLimitNotification();
				break;
			case 7:
				Logger.info("updateNotification", "ProcessListener.STATUS_SUCCESS");
				NotificationHelper.showOfflineDownloadSuccess(result);
				break;
			case 0:
				NotificationHelper.showOfflineDownloadFailed(result);
				break;
		}
	}
	
	public void showNotification() {
		// Cancels the notification posted under id 1022 for the app context.
		NotificationHelper.cancelNotification(ShareTextHelper.getContext(), 1022);
	}
}
