package com.netease.http.multipart;

import java.io.IOException;
import java.io.InputStream;

/**
 * Where a file part's bytes come from.
 */
public interface PartSource {

    String getFileName();

    /** The byte count, or -1 when unknown. */
    long getLength();

    InputStream createInputStream() throws IOException;
}
