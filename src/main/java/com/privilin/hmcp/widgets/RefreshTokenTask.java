/*
 * Posted by the video view to ask the cloud manager for the service again with arguments (1, 1),
 * doing nothing once the view's reserved state is 5 (game over).
 */
package com.privilin.hmcp.widgets;

import com.privilin.hmcp.utils.HmcpLogUtil;

class RefreshTokenTask implements Runnable {

	final HmcpVideoView owner;

	RefreshTokenTask(HmcpVideoView view) {
		owner = view;
	}

	@Override
	public void run() {
		if (owner.reserved == 5) {
			HmcpLogUtil.error("IjkVideoView", "===game over no refresh ====");
			return;
		}
		HmcpLogUtil.info("IjkVideoView", "===RefreshStokenTask  run====");
		if (owner.cloudManager != null) {
			owner.cloudManager.getCloudService(1, 1);
		}
	}
}
