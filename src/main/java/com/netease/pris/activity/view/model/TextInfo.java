/*
 * Holds title, subtitle and summary strings for a piece of text. Each is null until its setter
 * runs and is replaced outright by every later set.
 */
package com.netease.pris.activity.view.model;

public class TextInfo {
	
	private String title;                      //标题
	private String subtitle;                   //副标题
	private String summary;                    //摘要
	
	public String getTitle()
	{
		return title;
	}
	public void setTitle(String value)
	{
		title=value;
	}
	
	public String getSubtitle()
	{
		return subtitle;
	}
	
	public String getSummary()
	{
		return summary;
	}
	
	public void setSubtitle(String value)
	{
		subtitle=value;
	}
	
	public void setSummary(String value)
	{
		summary=value;
	}
}
