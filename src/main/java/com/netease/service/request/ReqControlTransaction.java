/*
 * Asks the server for control information and, when the reply's "regInfo" object has reg equal to
 * 0, shows a browser notification with its title and summary. No success or failure is reported
 * from here, and onMessage is overridden to do nothing, so messages routed there are dropped.
 */
package com.netease.service.request;

import com.netease.b.subscribe.NotificationHelper;
import com.netease.framework.http.PrisRequest;
import com.netease.pris.social.request.SocialRequest;

import org.json.JSONObject;

public class ReqControlTransaction extends SocialRequest {

	public ReqControlTransaction() {
		// Uses task id 147.
		super(147);
	}

	@Override
	public void execute() {
		sendRequest(new PrisRequest("/requestReqControl.atom"));
	}

	@Override
	protected void onBackgroundMessage(int msgCode, Object userMsg) {
		// A non-object reply, or one without "regInfo", does nothing.
		if(userMsg != null && userMsg instanceof JSONObject){
			JSONObject object = (JSONObject) userMsg;
			JSONObject regInfo = object.optJSONObject("regInfo");
			if(regInfo != null){
				// optInt returns 0 when "reg" is missing, so a missing value also shows the
				// notification.
				if(regInfo.optInt("reg") == 0){
					NotificationHelper.showBrowserNotification(regInfo.optString("title"), regInfo.optString("summary"));
				}
			}
		}
	}

	@Override
	protected void onMessage(int msgCode, Object userMsg) {
		
	}
	
}
