/*
 * Declares setTitle2, plus onOpenSucceeded returning a string and onOpenRejected returning a
 * boolean.
 */
package com.netease.pris.activity;

public interface TitleHolder {

	void setTitle2(String title);
	
	String onOpenSucceeded();
	
	boolean onOpenRejected();
	
}
