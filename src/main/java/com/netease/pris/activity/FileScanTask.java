/*
 * Loads the subscribed ids and publishes them first, then walks the directory tree under rootPath
 * depth first and adds each non-empty file through insertSorted. The activity gets every result
 * through handleScanResult: the ids, partial copies of the found list, and the final list in
 * onPostExecute. setCancelled stops the walk at the next child checked.
 */
package com.netease.pris.activity;

import android.os.AsyncTask;

import com.netease.pris.cache.SubscribeDbManager;

import java.io.File;
import java.util.Vector;

class FileScanTask extends AsyncTask<Void, FileScanResult, FileScanResult> {

	final FileAutoScanActivity activity;
	private Vector<File> foundFiles;
	private boolean cancelled;
	private String rootPath;
	private long lastUpdateTime;

	public FileScanTask(FileAutoScanActivity activity, String rootPath) {
		this.activity = activity;
		this.rootPath = rootPath;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	@Override
	protected void onPreExecute() {
		this.activity.showScanProgressDialog();
	}

	@Override
	protected void onProgressUpdate(FileScanResult... frs) {
		this.activity.handleScanResult(frs[0]);
	}

	@Override
	protected FileScanResult doInBackground(Void... params) {
		this.activity.subscribedIds = SubscribeDbManager.findSubscribeIds();
		publishProgress(new FileScanResult(this.activity.subscribedIds));
		// search for files
		File startFile = new File(this.rootPath);
		this.foundFiles = new Vector<File>();
		lastUpdateTime = System.currentTimeMillis();
		scanDirectory(startFile);
		return new FileScanResult(1002, this.foundFiles);
	}

	@Override
	protected void onPostExecute(FileScanResult fr) {
		this.activity.handleScanResult(fr);
	}

	private void scanDirectory(File f) {
		File[] childFiles = this.activity.listFilesFiltered(f, true);
		int childCount = childFiles.length;
		int i = 0;
		if (cancelled) {
			return;
		}
		// cancelled is checked for each child, so setting it ends this loop and every pending
		// level of recursion.
		for (i = 0; i < childCount && !cancelled; i++) {
			if (childFiles[i].isFile()) {
				long fileSize = childFiles[i].length();
				if (fileSize > 0) {
					this.activity.insertSorted(childFiles[i], this.foundFiles);
					// report partial results at most every 500 ms
					long currentTime = System.currentTimeMillis();
					if (currentTime - lastUpdateTime > 500) {
						lastUpdateTime = currentTime;
						// A copy is published because foundFiles keeps changing on the background
						// thread while the UI thread handles the progress result.
						Vector<File> partialFiles = new Vector<File>();
						partialFiles.addAll(foundFiles);
						publishProgress(new FileScanResult(1001, partialFiles));
					}
				}
			} else {
				String name = childFiles[i].getName();
				// Directories whose names start with a dot are skipped along with everything
				// inside them.
				if (name != null && name.startsWith(".")) {
					continue;
				} else {
					scanDirectory(childFiles[i]);
				}
			}
		}
	}

}
