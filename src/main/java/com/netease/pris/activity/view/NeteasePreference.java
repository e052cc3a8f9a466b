/*
 * A settings row that applies the app's shared typeface to a reused row view and writes a
 * description into an optional custom_title text view. setDesc stores the text and calls
 * notifyChanged, so the next getView call shows it.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.font.FontLoader;
import com.netease.pris.font.FontManager;

public class NeteasePreference extends Preference {

	private String mDesc;

	public NeteasePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NeteasePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NeteasePreference(Context context) {
		super(context);
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		// The typeface is applied only to a recycled view, before super.getView binds it. A
		// freshly created row is not touched here.
		if (convertView != null) {
			FontLoader.applyTypeface(convertView, FontManager.getInstance().getTypeface());
		}
		View view = super.getView(convertView, parent);
		// Layouts without custom_title skip the description. A null mDesc leaves the title empty.
		TextView textView = (TextView) view.findViewById(R.id.custom_title);
		if (textView != null) {
			textView.setText(mDesc);
		}
		return view;
	}

	public void setDesc(String desc) {
		mDesc = desc;
		notifyChanged();
	}
}
