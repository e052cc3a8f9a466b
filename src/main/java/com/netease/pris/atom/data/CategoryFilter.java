/*
 * Holds one filter option parsed from JSON: a display name, an integer value and an optional
 * DAEvent built from the daClick object.
 */
package com.netease.pris.atom.data;

import org.json.JSONObject;

public class CategoryFilter {
	private String name;

    private int value;
    
    /**
     * Not read from JSON. It stays 0 until setPosition is called.
     */
    private int position;
    
    private DAEvent mDaClick;

    public CategoryFilter(JSONObject json) {
        name = json.optString("name");
        value = json.optInt("value");
        JSONObject daEvent = json.optJSONObject("daClick");
        // mDaClick stays null when daClick is absent, so callers of getDaClick must handle null.
        if(daEvent!= null) {
        	mDaClick = new DAEvent(daEvent);
        }
    }
    
    public void setPosition(int position) {
    	this.position = position;
    }
    
    public int getPosition() {
    	return position;
    }
    
    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
    
    public DAEvent getDaClick() {
    	return mDaClick;
    }
}
