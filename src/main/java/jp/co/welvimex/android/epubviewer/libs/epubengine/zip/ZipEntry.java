package jp.co.welvimex.android.epubviewer.libs.epubengine.zip;

/**
 * One entry of the central directory of a {@link ZipFile}.
 */
public class ZipEntry {
    final String name;
    final int method;
    final long compressedSize;
    final long size;
    final long localHeaderOffset;

    ZipEntry(String name, int method, long compressedSize, long size, long localHeaderOffset) {
        this.name = name;
        this.method = method;
        this.compressedSize = compressedSize;
        this.size = size;
        this.localHeaderOffset = localHeaderOffset;
    }

    public String getName() {
        return name;
    }

    /**
     * The uncompressed size in bytes.
     */
    public long getSize() {
        return size;
    }

    @Override
    public String toString() {
        return name;
    }
}
