/*
 * Runs after the offline disk cache evicts entries and warns the user when the cache is still at
 * or above its maximum size.
 */
package com.netease.pris.offline;

import com.netease.cache.CacheEvictor;
import com.netease.cache.DiskCache;
import com.netease.b.subscribe.NotificationHelper;
import com.netease.net.cache.CacheManager;

public class CacheCleanTask extends CacheEvictor{

	@Override
	public void onEvicted() {
		DiskCache offlineCache = CacheManager.getOfflineCache();
		long size = offlineCache.getSize();
		if (size >= offlineCache.getMaxSize()) {
			// Shifting right by 20 gives whole megabytes, so 52,428,800 bytes becomes 50.
			NotificationHelper.showSpaceLimitNotification((int)(size >> 20));	
		}
	}
}
