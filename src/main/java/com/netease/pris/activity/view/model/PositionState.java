/*
 * Holds an int position and an active flag, starting at 0 and false, each set and read
 * independently.
 */
package com.netease.pris.activity.view.model;

public class PositionState {

	private int position=0;
	
	public void setPosition(int value)
	{
		position=value;
	}
	
	public int getPosition()
	{
		return position;
	}
	
	private boolean active=false;
	public void setActive(boolean value)
	{
		active=value;
	}
	
	public boolean getActive()
	{
		return active;
	}
}
