/*
 * Reads lines from a GBK-encoded text file. A line ends at the first CR or LF byte, and the line's
 * bytes are decoded as GBK.
 */
package com.netease.pris.book.manager;

import java.io.UnsupportedEncodingException;

class GbkLineReader extends TextLineReader {

    public GbkLineReader(String pathName, int charOffset) {
        super(pathName, charOffset);
    }

    @Override
    protected long findLineEnd(byte[] byteBuffer, long maxLength) {
        // Gives the index of the first CR or LF within the first maxLength bytes, or -1 if there
        // is none. A byte-wise scan works because GBK trailing bytes are never CR or LF.
        long _end = -1;
        for (int i = 0; i < maxLength; i++) {
            if (byteBuffer[i] == '\r' || byteBuffer[i] == '\n') {
                _end = i;
                break;
            }
        }
        return _end;
    }

    @Override
    protected String decode(byte[] data) {
        // Gives null when data is null or when the GBK charset is unavailable.
        String line = null;
        try {
            if (data != null) {
                line = new String(data, "GBK");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return line;
    }

}
