/*
 * Holds two independent flags, selected and highlighted, both false by default.
 */
package com.netease.pris.book.model;

public class SelectionState {
	public boolean selected = false;
	public boolean highlighted = false;
}
