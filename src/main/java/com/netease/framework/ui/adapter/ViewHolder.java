/*
 * Per-cell holder that the adapters keep in a BuckedEntryLayout's tag. bind is an empty hook.
 */
package com.netease.framework.ui.adapter;

import android.view.View;

import com.netease.pris.atom.SubCenterCategory;

public class ViewHolder
{
	public BuckedEntryLayout layout;
	public Object tag;
	public int index;
	public SubCenterCategory category;

	public void bind(View view)
	{

	}

}
