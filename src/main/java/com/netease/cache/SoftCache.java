/*
 * Maps keys to softly held values that the garbage collector may reclaim under memory pressure.
 * Each value is wrapped in a SoftEntry registered with one shared reference queue. Every put and
 * get first drains that queue and drops the map entries whose values were cleared. All public
 * methods synchronize on the cache instance.
 */
package com.netease.cache;

import java.lang.ref.ReferenceQueue;
import java.util.LinkedHashMap;
import java.util.Map;

public class SoftCache<K, V> {
	private Map<K, SoftEntry<K, V>> entries;
	private ReferenceQueue<V> queue;

	public SoftCache() {
		this.entries = new LinkedHashMap<K, SoftEntry<K, V>>();
		this.queue = new ReferenceQueue();
	}

	private void cleanQueue() {
		for (SoftEntry<K, V> entry = (SoftEntry<K, V>) queue.poll(); entry != null; entry = (SoftEntry<K, V>) queue.poll()) {
			this.entries.remove(entry.key);
		}
	}

	public synchronized V put(K key, V value) {
		cleanQueue();
		SoftEntry<K, V> entry = this.entries.put(key, new SoftEntry<K, V>(key, value, queue));
		if (entry == null) {
			return null;
		}
		// Returns the previous value only if it has not yet been collected, so a cleared entry
		// yields null just as a new key does.
		return entry.get();
	}

	public synchronized V get(K key) {
		cleanQueue();
		SoftEntry<K, V> entry = this.entries.get(key);
		if (entry == null) {
			return null;
		}
		return entry.get();
	}

	public synchronized void clear() {
		this.entries.clear();
		// A fresh queue is used because the map is already empty, so nothing enqueued on the old
		// queue needs removing.
		this.queue = new ReferenceQueue();
	}

}
