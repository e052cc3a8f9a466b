/*
 * Holds one mutable int level, which is 0 until setLevel runs.
 */
package com.netease.pris.activity.view.model;

public class LevelBean {
	
    private int level;
	
	public void setLevel(int value)
	{
		level=value;
	}
	
	public int getLevel()
	{
		return level;
	}
}
