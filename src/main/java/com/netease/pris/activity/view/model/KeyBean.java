/*
 * Holds one mutable key string, which is null until setKey runs.
 */
package com.netease.pris.activity.view.model;

public class KeyBean {
	private String key;
	
	public void setKey(String value)
	{
		key=value;
	}
	
	public String getKey()
	{
		return key;
	}
}
