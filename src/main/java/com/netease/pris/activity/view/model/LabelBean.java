/*
 * Holds one mutable label string, which is null until setLabel runs.
 */
package com.netease.pris.activity.view.model;

public class LabelBean {

	private String label;
	
	public void setLabel(String value)
	{
		label=value;
	}
	
	public String getLabel()
	{
		return label;
	}
}
