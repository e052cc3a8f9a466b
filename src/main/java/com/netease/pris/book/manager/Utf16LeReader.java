/*
 * Line reader for UTF-16 little-endian text, which finds line ends as two-byte units and decodes
 * pages as UTF-16LE.
 */
package com.netease.pris.book.manager;

import java.io.UnsupportedEncodingException;

class Utf16LeReader extends TextLineReader {

	public Utf16LeReader(String path, int start) {
		super(path, start);
	}

	@Override
	protected long findLineEnd(byte[] buffer, long offset) {
		// A CR or LF byte followed by a zero byte is a line-end unit; stopping at offset-1 keeps
		// the i+1 check within the bytes read.
		for (int i = 0; i < offset - 1; i++) {
			if (buffer[i] == '\r' || buffer[i] == '\n') {
				if (buffer[i + 1] == 0) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	protected String decode(byte[] b) {
		String pageText = null;
		if (b != null) {
			try {
				pageText = new String(b, "UTF-16LE");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return pageText;
	}

}
