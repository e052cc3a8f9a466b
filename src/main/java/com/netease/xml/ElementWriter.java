package com.netease.xml;

import java.io.IOException;

/**
 * Writes element trees to an output.
 */
public interface ElementWriter {

    void write(AtomElement element) throws IOException;

    void endDocument() throws IOException;
}
