/*
 * Holds one mutable visible flag, which is false until setVisible runs.
 */
package com.netease.pris.activity.view.model;

public class VisibilityBean {
	
	private boolean visible;
	
	public void setVisible(boolean value)
	{
		visible=value;
	}
	
	public boolean getVisible()
	{
		return visible;
	}
}
