/*
 * Reads a zip archive in place. The constructor scans the file's tail for the
 * end-of-central-directory record, reads the whole central directory and keeps one ZipEntry per
 * name. getInputStream later reads the entry's local header to find where its data starts, then
 * wraps an EntryStream over that byte range, adding raw inflation for deflated entries. All reads
 * share one RandomAccessFile; after construction each seek-then-read pair holds the file's lock,
 * so streams of different entries can be read in turn.
 */
package jp.co.welvimex.android.epubviewer.libs.epubengine.zip;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipException;

/**
 * A zip archive read through a RandomAccessFile: the central directory is read once, and each
 * entry is streamed from its own offset (stored or deflated).
 */
public class ZipFile {
    private static final int EOCD_SIG = 0x06054b50;
    private static final int CEN_SIG = 0x02014b50;
    private static final int LOC_SIG = 0x04034b50;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final RandomAccessFile mFile;
    /**
     * A name that appears twice in the central directory keeps the later entry.
     */
    private final Map<String, ZipEntry> mEntries = new HashMap<String, ZipEntry>();

    public ZipFile(RandomAccessFile file) throws ZipException, IOException {
        mFile = file;
        readCentralDirectory();
    }

    public ZipEntry getEntry(String name) {
        return mEntries.get(name);
    }

    public int size() {
        return mEntries.size();
    }

    public InputStream getInputStream(ZipEntry entry) throws IOException {
        long dataOffset;
        synchronized (mFile) {
            mFile.seek(entry.localHeaderOffset);
            byte[] header = new byte[30];
            mFile.readFully(header);
            if (le32(header, 0) != LOC_SIG) {
                throw new ZipException("bad local header for " + entry.name);
            }
            // The local header's name and extra lengths can differ from the central record's, so
            // they are taken from here; e.g. header at 100, name 10, extra 4 puts the data at 144.
            dataOffset = entry.localHeaderOffset + 30 + le16(header, 26) + le16(header, 28);
        }
        // Bounded by the compressed size, so the inflater never reads into the next entry.
        InputStream raw = new EntryStream(dataOffset, entry.compressedSize);
        if (entry.method == 0) {
            return raw;
        } else if (entry.method == 8) {
            // Zip stores raw deflate data without a zlib header, hence the nowrap inflater.
            return new InflaterInputStream(raw, new Inflater(true), 4096);
        }
        throw new ZipException("unsupported compression method " + entry.method + " for " + entry.name);
    }

    public void close() throws IOException {
        mFile.close();
    }

    private void readCentralDirectory() throws IOException {
        long length = mFile.length();
        // The end record is 22 bytes and may be followed by a comment of up to 65535 bytes.
        int tail = (int) Math.min(length, 22 + 0xffff);
        byte[] buf = new byte[tail];
        mFile.seek(length - tail);
        mFile.readFully(buf);
        int eocd = -1;
        // Searched from the end, so the record closest to the file's end is used; a file shorter
        // than 22 bytes skips the loop and fails below.
        for (int i = tail - 22; i >= 0; i--) {
            if (le32(buf, i) == EOCD_SIG) {
                eocd = i;
                break;
            }
        }
        if (eocd < 0) {
            throw new ZipException("not a zip file");
        }
        int count = le16(buf, eocd + 10);
        // The mask reads the 32-bit field as unsigned.
        long cdSize = le32(buf, eocd + 12) & 0xffffffffL;
        long cdOffset = le32(buf, eocd + 16) & 0xffffffffL;

        byte[] cd = new byte[(int) cdSize];
        mFile.seek(cdOffset);
        mFile.readFully(cd);
        int p = 0;
        for (int i = 0; i < count; i++) {
            // Each record is checked for room and signature before its fields are read.
            if (p + 46 > cd.length || le32(cd, p) != CEN_SIG) {
                throw new ZipException("bad central directory");
            }
            int method = le16(cd, p + 10);
            long compressed = le32(cd, p + 20) & 0xffffffffL;
            long size = le32(cd, p + 24) & 0xffffffffL;
            int nameLen = le16(cd, p + 28);
            int extraLen = le16(cd, p + 30);
            int commentLen = le16(cd, p + 32);
            long offset = le32(cd, p + 42) & 0xffffffffL;
            String name = new String(cd, p + 46, nameLen, UTF8);
            mEntries.put(name, new ZipEntry(name, method, compressed, size, offset));
            // Each record is 46 fixed bytes plus its name, extra field and comment.
            p += 46 + nameLen + extraLen + commentLen;
        }
    }

    private static int le16(byte[] b, int off) {
        return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8);
    }

    private static int le32(byte[] b, int off) {
        // The result can be negative as an int, hence the unsigned masks where it is used.
        return le16(b, off) | (le16(b, off + 2) << 16);
    }

    /**
     * Reads a byte range of the archive; reads of different entries may interleave.
     */
    private class EntryStream extends InputStream {
        private long mPos;
        private long mLeft;

        EntryStream(long offset, long length) {
            mPos = offset;
            mLeft = length;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (mLeft <= 0) {
                return -1;
            }
            int n = (int) Math.min(len, mLeft);
            // Every stream shares the file pointer, so seek and read must stay together under the
            // lock.
            synchronized (mFile) {
                mFile.seek(mPos);
                n = mFile.read(b, off, n);
            }
            // The file ended before the entry's byte count was used up.
            if (n < 0) {
                return -1;
            }
            mPos += n;
            mLeft -= n;
            return n;
        }

        @Override
        public int available() {
            // Clamped because the remaining count is a long.
            return (int) Math.min(Integer.MAX_VALUE, mLeft);
        }
    }
}
