/*
 * Reads the img, title, href, desc and packageName attributes from an AtomElement given through
 * setNode; every getter returns null until a node is set.
 */
package com.netease.pris.atom;

import com.netease.xml.AtomElement;

public class ItemInfo {

	AtomElement node;
	
	private String getValue(String key)
	{
		return node != null ? node.getAttribute(key) : null;
	}
	
	protected void setNode(AtomElement node) {
		this.node = node;
	}
	
	public String getImg()
	{
		return getValue("img");
	}

	public String getTitle()
	{
		return getValue("title");
	}

	public String getHref()
	{
		return getValue("href");
	}

	public String getDesc()
	{
		return getValue("desc");
	}
	
	public String getPackageName()
	{
		return getValue("packageName");
	}
}
