/*
 * Holds one mutable int index, which is 0 until setIndex runs.
 */
package com.netease.pris.activity.view.model;

public class IndexBean {
	
    private int index;
	
	public void setIndex(int value)
	{
		index=value;
	}
	
	public int getIndex()
	{
		return index;
	}
}
