/*
 * A mutable holder of options: one setter each stores a key, a value, an enabled flag and a count.
 */
package com.netease.service.sync;

public class ConvertOptions {
	private String key;
	private String value;
	private boolean enabled;

	private int count;

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setEnabled(boolean ud) {
		this.enabled = ud;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
