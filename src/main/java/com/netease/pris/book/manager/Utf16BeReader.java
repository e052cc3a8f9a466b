/*
 * Line reader for UTF-16 big-endian text, which finds line ends as two-byte units and decodes
 * pages as UTF-16BE.
 */
package com.netease.pris.book.manager;

import java.io.UnsupportedEncodingException;

class Utf16BeReader extends TextLineReader {

	public Utf16BeReader(String path, int start) {
		super(path, start);
	}

	@Override
	protected long findLineEnd(byte[] buffer, long offset) {
		// A CR or LF byte preceded by a zero byte is a whole line-end unit; the index of its first
		// byte is returned, searching only the first offset bytes.
		for (int i = 1; i < offset; i++) {
			if (buffer[i] == '\r' || buffer[i] == '\n') {
				if (buffer[i - 1] == 0) {
					return i - 1;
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
				pageText = new String(b, "UTF-16BE");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return pageText;
	}

}
