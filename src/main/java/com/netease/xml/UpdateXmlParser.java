/*
 * Buffers a bounded prefix of an input stream in memory and then parses it with SAX, relaying
 * every element, text and end-of-document event to the handler given at construction.
 * parseDocument() starts the work. It resets the handler first, so state from an earlier parse
 * does not carry over.
 */
package com.netease.xml;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads at most maxLength bytes of a document and passes its SAX events to an
 * {@link XmlElementHandler}.
 */
public class UpdateXmlParser extends DefaultHandler {

    private final XmlElementHandler handler;
    private final InputStream in;
    /**
     * Upper bound on the bytes taken from the stream; anything past it is never read.
     */
    private final int maxLength;

    public UpdateXmlParser(XmlElementHandler handler, InputStream in, int maxLength) {
        this.handler = handler;
        this.in = in;
        this.maxLength = maxLength;
    }

    public void parseDocument() throws XmlParseException, IOException {
        if (in == null) {
            throw new XmlParseException("no input");
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Each read asks for at most the space left. For example, maxLength 10000 reads 4096,
        // 4096, then 1808. The loop stops at the cap, at end of stream, or on a zero-byte read.
        // With maxLength 0 nothing is read, and parsing the empty buffer ends in
        // XmlParseException.
        while (bos.size() < maxLength && (n = in.read(buf, 0, Math.min(buf.length, maxLength - bos.size()))) > 0) {
            bos.write(buf, 0, n);
        }
        handler.resetCurrentTag();
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.newSAXParser().parse(new InputSource(new ByteArrayInputStream(bos.toByteArray())), this);
        } catch (SAXException e) {
            throw new XmlParseException(e);
        } catch (ParserConfigurationException e) {
            throw new XmlParseException(e);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        handler.startElement(uri, localName, qName, attributes);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        handler.endElement(uri, localName, qName);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        handler.characters(ch, start, length);
    }

    @Override
    public void endDocument() {
        handler.onDocumentEnd();
    }
}
