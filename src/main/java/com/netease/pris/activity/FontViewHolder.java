/*
 * Caches one font row's child views. equals and hashCode use only fontName, so
 * FontAdapter.refreshFontView can find a row with a holder that holds just the name.
 */
package com.netease.pris.activity;

import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pris.activity.view.UrlImageView;

class FontViewHolder {
	UrlImageView previewImage;
	TextView description;
	Button actionButton;
	TextView usedLabel;
	RelativeLayout progressPanel;
	ProgressBar progressBar;
	TextView defaultLabel;
	String fontName;

	final FontAdapter adapter;

	FontViewHolder(FontAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean equals(Object o) {
		return o != null
				&& (o instanceof FontViewHolder)
				&& ((FontViewHolder) o).fontName.equals(fontName);
	}

	@Override
	public int hashCode() {
		// A holder with no name hashes to -1.
		return fontName != null ? fontName.hashCode() : -1;
	}

}
