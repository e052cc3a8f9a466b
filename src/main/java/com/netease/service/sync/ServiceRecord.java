/*
 * A mutable record holding size, ordering numbers, a list of ConvertOptions items and several
 * string-keyed maps of ints, counters, strings, booleans and indexes. Each collection stays null
 * until its first add or put creates it. Because of that, the two readers fall back to defaults:
 * getInt returns -1 and getBoolean returns false when the map is absent or lacks the key.
 * hasAnyValue decides whether the record carries data by looking only at type and the int map.
 */
package com.netease.service.sync;

import java.util.ArrayList;
import java.util.HashMap;

public class ServiceRecord {
	private int width = 0;
	private int height = 0;
	
	private int position = 0;
	private int mode = 0;
	private int level = 0;
	private int priority = 0;
	
	/**
	 * Stays null until the first addItem call.
	 */
	private ArrayList<ConvertOptions> items;
	private HashMap<String, Integer> indexes;
	private int page;
	private int type;
	private String name;
	private String url;
	private HashMap<String, Integer> intValues;
	private HashMap<String, Integer> counters;
	private HashMap<String, String> stringValues;
	private HashMap<String, Boolean> booleans;
	private int delay = 0;

	public void setPage(int page) {
		this.page = page;
	}
	
	public int getPage() {
		return page;
	}
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Negative stored positions read as 0, while the field keeps the raw value: after
	 * setPosition(-3), getPosition() gives 0.
	 */
	public int getPosition() {
		return position < 0 ? 0 : position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	/**
	 * The list is created lazily. ArrayList accepts duplicates and null, so every call appends.
	 */
	public void addItem(ConvertOptions item) {
		if (this.items == null) {
			this.items = new ArrayList<ConvertOptions>();
		}
		
		this.items.add(item);
	}
	
	/**
	 * Returns -1 both for a missing map and for a missing key, so a stored -1 looks the same as an
	 * absent value.
	 */
	public int getInt(String name) {
		if (this.intValues != null && this.intValues.containsKey(name)) {
			return this.intValues.get(name);
		} else {
			return -1;
		}
	}
	
	public void putInt(String name, int value) {
		if (this.intValues == null) {
			this.intValues = new HashMap<String, Integer>();
		}
		
		this.intValues.put(name, value);
	}
	
	public void putString(String name, String value) {
		if (this.stringValues == null) {
			this.stringValues = new HashMap<String, String>();
		}
		
		this.stringValues.put(name, value);
	}
	
	public void putCounter(String name, int value) {
		if (this.counters == null) {
			this.counters = new HashMap<String, Integer>();
		}
		
		this.counters.put(name, value);
	}
	
	public void putIndex(String name, int value) {
		if (this.indexes == null) {
			this.indexes = new HashMap<String, Integer>();
		}
		
		this.indexes.put(name, value);
	}

	/**
	 * false stands for missing map, missing key or a stored false alike.
	 */
	public boolean getBoolean(String name) {
		if (this.booleans != null && this.booleans.containsKey(name)) {
			return this.booleans.get(name);
		} else {
			return false;
		}
	}
	
	public void putBoolean(String name, boolean value) {
		if (this.booleans == null) {
			this.booleans = new HashMap<String, Boolean>();
		}
		
		this.booleans.put(name, value);
	}

	/**
	 * A non-zero type answers true at once; otherwise only intValues is scanned, and counters,
	 * strings, booleans and indexes are not consulted. Example: type 0 with ints {a:0, b:5} gives
	 * true, with {a:0} gives false, and with no int map gives false.
	 */
	public boolean hasAnyValue()  {
		if (this.type != 0) {
			return true;
		} else {
			if (this.intValues != null) {
				for (int value : intValues.values()) {
					if (value != 0) {
						return true;
					}
				}
			}
			return false;
		}
	}
}
