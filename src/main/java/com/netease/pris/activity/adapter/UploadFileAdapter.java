/*
 * Shows each DownloadTask of a Vector as an UploadProgressItemView, reusing a recycled view when
 * there is one. setUploadFiles keeps the caller's Vector without refreshing the view. getItem and
 * getItemId return null and 0.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.pris.activity.view.UploadProgressItemView;
import com.netease.server.DownloadTask;

import java.util.Vector;

public class UploadFileAdapter extends BaseAdapter {

	Vector<DownloadTask> uploadFiles;

	Context context;

	public UploadFileAdapter(Context context) {
		this.context = context;
	}

	public void setUploadFiles(Vector<DownloadTask> uploadFiles) {
		this.uploadFiles = uploadFiles;
	}

	@Override
	public int getCount() {
		return uploadFiles != null ? uploadFiles.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UploadProgressItemView view;
		if (convertView == null) {
			view = new UploadProgressItemView(context);
		} else {
			view = (UploadProgressItemView) convertView;
		}
		// A position at or past the Vector's size throws ArrayIndexOutOfBoundsException.
		view.setUploadFile(uploadFiles.get(position));
		return view;
	}

}
