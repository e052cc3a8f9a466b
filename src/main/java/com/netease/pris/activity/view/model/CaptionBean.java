/*
 * Holds one mutable caption string, which is null until setCaption runs.
 */
package com.netease.pris.activity.view.model;

public class CaptionBean {
	
	private String caption;
	
	public void setCaption(String value)
	{
		caption=value;
	}
	
	public String getCaption()
	{
		return caption;
	}
}
