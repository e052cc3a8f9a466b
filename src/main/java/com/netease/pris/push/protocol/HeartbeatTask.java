/*
 * Forwards each heartbeat tick to PushService.onTimeUp and schedules the next tick at the
 * heartbeat interval plus 20 seconds.
 */
package com.netease.pris.push.protocol;

import com.netease.pris.heartbeat.HeartbeatDelay;

class HeartbeatTask implements HeartbeatDelay {
	
	final PushService owner;
	
	HeartbeatTask(PushService owner) {
		this.owner = owner;
	}

	@Override
	public long nextDelay() {
		owner.onTimeUp();
		return 20 * 1000 +  owner.heartbeatInterval * 1000;
	}

}
