/*
 * Writes one file field of a multipart/form-data body, streaming its bytes from a PartSource. A
 * file can be wrapped in the private FileSource, which rereads it from disk on each write.
 * headers() and contentLength() feed the length and write steps of ContentPart, which
 * MultipartEntity calls once for each part.
 */
package com.netease.http.multipart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file field of a form, sent as application/octet-stream unless a content type is given.
 */
public class FilePart extends ContentPart {

    private final PartSource source;
    private final String fileName;
    private final String contentType;
    private final String charset;

    public FilePart(String name, PartSource source) {
        this(name, source, null, null);
    }

    public FilePart(String name, PartSource source, String contentType, String charset) {
        super(name);
        this.source = source;
        // The file name is read from the source once and kept, even if the source would later
        // report another.
        this.fileName = source.getFileName();
        this.contentType = contentType != null ? contentType : "application/octet-stream";
        this.charset = charset;
    }

    public FilePart(String name, File file) throws FileNotFoundException {
        this(name, file.getName(), file, null, null);
    }

    public FilePart(String name, String fileName, File file, String contentType, String charset)
            throws FileNotFoundException {
        super(name);
        // A null path, a missing file or a directory fails here, before anything is sent; a null
        // file gives the message "null".
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        this.source = new FileSource(file);
        this.fileName = fileName != null ? fileName : file.getName();
        this.contentType = contentType != null ? contentType : "application/octet-stream";
        this.charset = charset;
    }

    @Override
    protected String headers() {
        // For name "avatar" and file "a.png": Content-Disposition: form-data; name="avatar";
        // filename="a.png". The charset parameter appears only when one was given, and each line
        // ends in CRLF as ContentPart requires.
        return "Content-Disposition: form-data; name=\"" + getName() + "\"; filename=\"" + fileName + "\"" + CRLF
                + "Content-Type: " + contentType + (charset != null ? "; charset=" + charset : "") + CRLF
                + "Content-Transfer-Encoding: binary" + CRLF;
    }

    @Override
    protected void writeContent(OutputStream out) throws IOException {
        // A new stream on each write, closed in the finally block even when reading or writing
        // fails.
        InputStream in = source.createInputStream();
        try {
            byte[] buf = new byte[4096];
            int n;
            // Loops until read returns -1; a read of 0 bytes just goes around again.
            while ((n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
    }

    @Override
    protected long contentLength() {
        // If the source reports -1, the part's length and the whole entity's length become -1.
        return source.getLength();
    }

    private static final class FileSource implements PartSource {
        private final File file;

        FileSource(File file) {
            this.file = file;
        }

        @Override
        public String getFileName() {
            return file.getName();
        }

        @Override
        public long getLength() {
            // File.length() returns 0 for a file that no longer exists.
            return file.length();
        }

        @Override
        public InputStream createInputStream() throws IOException {
            return new FileInputStream(file);
        }
    }
}
