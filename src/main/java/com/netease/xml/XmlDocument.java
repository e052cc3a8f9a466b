package com.netease.xml;

import java.io.IOException;

/**
 * A document built element by element and written out on close.
 */
public interface XmlDocument {

    /**
     * Opens an element under parent, or the document root when parent is null.
     */
    AtomElement startElement(String name, AtomElement parent);

    void close() throws IOException;
}
