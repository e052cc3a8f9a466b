/*
 * An LRU cache of ad controllers in which every entry weighs 1, so maxSize counts controllers, and
 * each controller is destroyed when it leaves the cache.
 */
package com.netease.pris.a;

import android.support.v4.util.LruCache;

import com.netease.ad.FlexAdController;

/********************************
 * 广告控制器缓存
 ********************************/
final class AdControllerCache extends LruCache<String, FlexAdController> {

	AdControllerCache(int maxSize) {
		super(maxSize);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.util.LruCache#entryRemoved(boolean, java.lang.Object, java.lang.Object, java.lang.Object)
	 */
	@Override
	protected void entryRemoved(boolean evicted, String key,
			FlexAdController oldValue, FlexAdController newValue) {
		
		destroyEvicted(evicted, key, oldValue, newValue);
	}

	@Override
	protected int sizeOf(String key, FlexAdController value) {
		return weigh(key, value);
	}

	protected int weigh(String key, FlexAdController value) {
		return 1;
	}

	protected void destroyEvicted(boolean evicted, String key,
			FlexAdController oldValue, FlexAdController newValue) {
		
		// LruCache calls entryRemoved on eviction, on remove and when put replaces a value, so the
		// old controller is destroyed in all three cases. Callers must not keep using a controller
		// after it leaves the cache.
		super.entryRemoved(evicted, key, oldValue, newValue);
		
		if(oldValue != null) {
			try {
				oldValue.destroy();
			}
			catch(Exception e) {
				
			}
		}
	}
}
