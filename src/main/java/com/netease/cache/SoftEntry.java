/*
 * Soft reference to a cached value that remembers its key, so a queued, cleared reference can be
 * removed from the map by key.
 */
package com.netease.cache;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

class SoftEntry<K, V> extends SoftReference<V> {
	K key;

	public SoftEntry(K key, V value, ReferenceQueue<V> queue) {
		super(value, queue);
		this.key = key;
	}
}
