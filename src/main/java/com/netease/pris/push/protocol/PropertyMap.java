/*
 * Maps integer ids to raw UTF-8 byte arrays in a Hashtable, in the form LinkFrame.readProps and
 * writeProps exchange; int values are stored as their decimal text.
 */
package com.netease.pris.push.protocol;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

public class PropertyMap {
	Hashtable table;

	public PropertyMap() {
		table = new Hashtable();
	}

	/**
	 * Returns -1 when the id is absent; a stored value of "42" yields 42.
	 */
	public int getInt(int id) {
		int ret = -1;
		try {
			String s = getString(id);
			if (s != null) {
				ret = Integer.parseInt(s);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public void putInt(int id, int value) {
		this.putString(id, String.valueOf(value));
	}

	/**
	 * A null value is stored as an empty byte array, so getString later returns an empty string,
	 * not null.
	 */
	public void putString(int id, String value) {
		try{
			if (value == null) {
				value = "";
			}
			byte[] encoded = value.getBytes("utf-8");
			this.putBytes(id, encoded);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getString(int id) throws UnsupportedEncodingException {
		Integer key = new Integer(id);
		if (table.containsKey(key)) {
			byte[] holder = (byte[]) table.get(key);
			return new String(holder, "utf-8");
		}
		return null;
	}

	protected void putBytes(int id, byte[] value) {
		Integer key = new Integer(id);
		table.put(key, value);
	}

	protected byte[] getBytes(int id) {
		Integer key = new Integer(id);
		return (byte[]) table.get(key);
	}

	public Enumeration keys() {
		return table.keys();
	}

	public int size() {
		return table.size();
	}
	/**
	 * Lists only the keys, for example key:3-1-; the values are left out.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		Enumeration es = keys();
		sb.append("key:");
		while(es.hasMoreElements()){
			Integer key = (Integer) es.nextElement();
			sb.append(key.intValue() + "-");
		}
		return sb.toString();
	}
}
