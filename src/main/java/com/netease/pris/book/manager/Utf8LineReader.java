/*
 * Reads UTF-8 text lines by finding the first CR or LF byte and decoding byte runs as UTF-8.
 */
package com.netease.pris.book.manager;

import java.io.UnsupportedEncodingException;

/**
 * UTF-8格式的文本文件行读取器
 *
 */
class Utf8LineReader extends TextLineReader {
    public Utf8LineReader(String fileURI,
                          int globalOffset) {
    	super(fileURI, globalOffset);
    }
    
    @Override
    protected long findLineEnd(byte[] dataBuf, long limit) {
        // A plain byte scan works because UTF-8 multi-byte sequences never contain CR or LF bytes.
        for (int i = 0; i < limit; ++i) {
            byte next = dataBuf[i];
            if (next == '\r' || next == '\n') {
                return i;
            }
        }
        return -1;
    }

	@Override
	protected String decode(byte[] data) {
		String str = null;
		if (data != null) {
			try {
				str = new String(data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return str;
	}
}
