package com.netease.pris.book.formats.umd;

import com.netease.pris.book.model.ParsedBookInfo;

/**
 * What the header blocks of a UMD file tell: its type (1 text, 2 pictures), the length of its
 * text and of the file, and the book's title, author, chapters and pages.
 */
public class UmdHeader {
    /** The four bytes every UMD file starts with. */
    public static final byte[] HEADER_BYTES = { (byte) 0x89, (byte) 0x9b, (byte) 0x9a, (byte) 0xde };
    /** The header of the last block ('#', id 12, flag, length 9), which holds the file length. */
    public static final byte[] FOOTER_BYTES = { 0x23, 0x0c, 0x00, 0x01, 0x09 };

    private byte type;
    private int contentLength;
    private int fileLength;
    private final ParsedBookInfo bookInfo = new ParsedBookInfo();

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public int getContentLength() {
        return contentLength;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public int getFileLength() {
        return fileLength;
    }

    public void setFileLength(int fileLength) {
        this.fileLength = fileLength;
    }

    public ParsedBookInfo getBookInfo() {
        return bookInfo;
    }
}
