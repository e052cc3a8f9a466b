/*
 * Holds one mutable selected flag, which is false until setSelected runs.
 */
package com.netease.pris.activity.view.model;

public class SelectionBean {
    private boolean selected;
	
	public boolean getSelected()
	{
		return selected;
	}
	
	public void setSelected(boolean value)
	{
		selected=value;
	}
}
