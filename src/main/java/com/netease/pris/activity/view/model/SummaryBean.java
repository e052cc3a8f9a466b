/*
 * Holds one mutable summary string, which is null until setSummary runs.
 */
package com.netease.pris.activity.view.model;

public class SummaryBean {

	private String summary;
	
	public void setSummary(String value)
	{
		summary=value;
	}
	
	public String getSummary()
	{
		return summary;
	}
}
