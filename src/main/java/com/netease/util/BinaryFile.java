package com.netease.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A file read at random positions.
 */
public class BinaryFile extends RandomAccessFile {

    public BinaryFile(File file, String mode) throws FileNotFoundException {
        super(file, mode);
    }

    /**
     * The byte at position; the file pointer moves past it.
     */
    public byte readByteAt(long position) throws IOException {
        seek(position);
        return readByte();
    }
}
