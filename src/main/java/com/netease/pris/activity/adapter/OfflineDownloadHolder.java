/*
 * Caches one offline-download row's views plus the id of the source it shows; equality and hashing
 * use only that id.
 */
package com.netease.pris.activity.adapter;

import android.widget.TextView;

import com.netease.pris.activity.view.UrlImageView;

public class OfflineDownloadHolder {

	public UrlImageView image;

	public TextView title;

	public TextView account;

	public String sourceId;

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (o instanceof OfflineDownloadHolder) {
			OfflineDownloadHolder holder = (OfflineDownloadHolder) o;
			return holder.sourceId.equals(sourceId);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// A null id hashes to -1.
		return sourceId != null ? sourceId.hashCode() : -1;
	}
}
