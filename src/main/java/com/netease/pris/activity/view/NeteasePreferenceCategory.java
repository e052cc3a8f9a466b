/*
 * A preference category header that applies FontManager's shared typeface to a reused header view
 * before the framework binds it.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.netease.pris.font.FontLoader;
import com.netease.pris.font.FontManager;

public class NeteasePreferenceCategory extends PreferenceCategory {

	public NeteasePreferenceCategory(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public NeteasePreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NeteasePreferenceCategory(Context context) {
		super(context);
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		// The font is applied only when a view is being recycled. A newly inflated header passes
		// through unchanged.
		if (convertView != null) {
			FontLoader.applyTypeface(convertView, FontManager.getInstance().getTypeface());
		}
		
		return super.getView(convertView, parent);
	}
	
}
