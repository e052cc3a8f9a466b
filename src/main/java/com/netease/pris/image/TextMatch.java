/*
 * A matched substring with its start offset and exclusive end offset in the source text.
 */
package com.netease.pris.image;

public class TextMatch
{
	public int start;
	
	public int end;
	
	public String text;
	
	public TextMatch(String text, int start, int end)
	{
		this.text = text;
		this.start = start;
		this.end = end;
	}
}
