/*
 * Holds a mutable text, count and enabled flag, defaulting to null, 0 and false; each is set
 * independently, with no validation.
 */
package com.netease.pris.activity.view.model;

public class ItemState {
	
	private String text;
	public String getText()
	{
		return text;
	}
	public void setText(String value)
	{
		text=value;
	}
	
	private int count;
	
	public void setCount(int value)
	{
		count=value;
	}
	
	public int getCount()
	{
		return count;
	}
	
    private boolean enabled;
	
	public void setEnabled(boolean value)
	{
		enabled=value;
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}
}
