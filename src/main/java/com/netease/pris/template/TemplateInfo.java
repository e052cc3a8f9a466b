/*
 * Plain holder for a template's key, name, path, enabled flag and updated flag; only name and path
 * can be read back, and the other three have setters alone.
 */
package com.netease.pris.template;

public class TemplateInfo
{
	private String key;
	private String name;
	private String path;
	private boolean enabled;
	private boolean updated;

	public void setKey(String key)
	{
		this.key = key;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void setUpdated(boolean updated)
	{
		this.updated = updated;
	}
}
