/*
 * Serializes AtomElement trees to a UTF-8 character stream as XML text. Elements passed to write()
 * are queued and rendered only by flush(), endDocument() or close(). A root opened through
 * startElement is rendered by close() ahead of the queue. The XML declaration is emitted once,
 * before the first rendered element, and toXml() reuses append() to render one tree into a string
 * without it.
 */
package com.netease.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes element trees as UTF-8 XML. The elements given to write, and the root opened with
 * startElement, are kept and written on flush or close, so children added after write are written.
 */
public class XmlWriter implements XmlDocument, ElementWriter {

    private final Writer out;
    /**
     * Set after the declaration is written, so later elements are appended without repeating it.
     */
    private boolean headerWritten;
    private AtomElement root;
    private final List<AtomElement> pending = new ArrayList<AtomElement>();

    /**
     * Falls back to the platform default charset only if UTF-8 is reported unsupported.
     */
    public XmlWriter(OutputStream os) {
        Writer w;
        try {
            w = new OutputStreamWriter(os, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            w = new OutputStreamWriter(os);
        }
        out = w;
    }

    /**
     * A non-null parent gets the new element as a child; otherwise the element becomes the root,
     * replacing any earlier one.
     */
    @Override
    public AtomElement startElement(String name, AtomElement parent) {
        if (parent != null) {
            return parent.addChild(name, null);
        }
        root = new AtomElement(name);
        return root;
    }

    @Override
    public void write(AtomElement element) {
        pending.add(element);
    }

    /**
     * Writes at once instead of queuing. I/O errors surface as RuntimeException because flush and
     * close declare no checked exceptions.
     */
    public void writeElement(AtomElement element) {
        try {
            if (!headerWritten) {
                out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                headerWritten = true;
            }
            append(out, element);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void endDocument() {
        flush();
    }

    public void flush() {
        for (AtomElement element : pending) {
            writeElement(element);
        }
        // Cleared after rendering, so a second flush or close does not write the same elements
        // twice.
        pending.clear();
        try {
            out.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the root started by startElement, if any, and the written elements, and closes the
     * output.
     */
    @Override
    public void close() {
        if (root != null) {
            writeElement(root);
            // Cleared so a repeated close does not render the root again.
            root = null;
        }
        flush();
        try {
            out.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static String toXml(AtomElement element) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        XmlWriter writer = new XmlWriter(bos);
        try {
            // No declaration here, since append is called directly instead of writeElement.
            append(writer.out, element);
        } catch (IOException e) {
        }
        writer.flush();
        try {
            return bos.toString("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return bos.toString();
        }
    }

    private static void append(Writer w, AtomElement element) throws IOException {
        // A null element, or one without a name, renders as nothing, children included.
        if (element == null || element.getName() == null) {
            return;
        }
        w.write('<');
        w.write(element.getName());
        List<AtomAttribute> attrs = element.getAttributes();
        if (attrs != null) {
            for (AtomAttribute attr : attrs) {
                // Attributes with null values are left out instead of being written as empty
                // strings.
                if (attr.getValue() == null) {
                    continue;
                }
                w.write(' ');
                w.write(attr.getName());
                w.write("=\"");
                w.write(escape(attr.getValue()));
                w.write('"');
            }
        }
        List<AtomElement> children = element.getChildren();
        AtomElement detail = element.getDetail();
        String text = element.getText();
        // An element with no children, no detail, and null or empty text becomes a self-closing
        // tag, e.g. <br/>.
        boolean empty = (children == null || children.isEmpty()) && detail == null
                && (text == null || text.length() == 0);
        if (empty) {
            w.write("/>");
            return;
        }
        w.write('>');
        // Text comes first, then children, then the detail element, and then the closing tag.
        if (text != null) {
            w.write(escape(text));
        }
        if (children != null) {
            for (AtomElement child : children) {
                append(w, child);
            }
        }
        if (detail != null) {
            append(w, detail);
        }
        w.write("</");
        w.write(element.getName());
        w.write('>');
    }

    private static String escape(String s) {
        return AtomElement.escape(s);
    }
}
