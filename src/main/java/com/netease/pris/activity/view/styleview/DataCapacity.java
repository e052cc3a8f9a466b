/*
 * Declares one query: how many consecutive adapter items an implementer shows.
 */
package com.netease.pris.activity.view.styleview;

public interface DataCapacity {
	public int getDataCapacity();
}
