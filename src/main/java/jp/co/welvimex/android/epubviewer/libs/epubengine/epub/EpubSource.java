package jp.co.welvimex.android.epubviewer.libs.epubengine.epub;

import java.io.InputStream;

/**
 * Where an EPUB's files are read from (a zip archive, a decoded container, ...). Names are paths
 * inside the EPUB, e.g. "OEBPS/content.opf"; a leading slash is allowed.
 */
public interface EpubSource {
    boolean hasFile(String filename);

    /**
     * The file's bytes, or null when it cannot be read.
     */
    byte[] getFileContents(String filename);

    /**
     * A stream over the file, or null when it cannot be read.
     */
    InputStream getInputStream(String filename);

    long getFileSize(String filename);
}
