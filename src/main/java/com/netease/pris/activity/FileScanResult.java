/*
 * Holds either subscribed ids (type 1000) or a file list, typed 1001 for partial and 1002 for
 * final scan results.
 */
package com.netease.pris.activity;

import java.io.File;
import java.util.List;
import java.util.Vector;

class FileScanResult {
	Vector<File> files;
	int type;
	private List<String> paths;

	public FileScanResult(int type, Vector<File> files) {
		this.type = type;
		this.files = files;
	}

	public FileScanResult(List<String> paths) {
		this.type = 1000;
		this.paths = paths;
	}

}
