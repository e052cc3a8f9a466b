/*
 * Holds an int size that is fixed at construction; there is no setter.
 */
package com.netease.pris.activity.view.model;

public class SizeBean {
    private int size;
	
	public SizeBean(int value)
	{
		size=value;
	}
	
	public int getSize()
	{
		return size;
	}
}
