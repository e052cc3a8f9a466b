/*
 * Parses an XML stream with a non-namespace-aware SAX parser and forwards each start tag, end tag
 * and text run to abstract hooks that subclasses implement. parse() is the entry point: it drives
 * the SAX callbacks below, which pass their arguments straight through, so a subclass sees events
 * in document order.
 */
package com.netease.xml;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * SAX handler base. The parser is not namespace aware, so the qualified name ("pris:ok") reaches
 * onStartElement/onEndElement as the tag and the local name is empty.
 */
public abstract class BaseXmlHandler extends DefaultHandler {

    public BaseXmlHandler() {
    }

    public abstract boolean onStartElement(String uri, String localName, String tag, Attributes attributes);

    public abstract boolean onEndElement(String uri, String localName, String tag);

    public abstract void onCharacters(char[] ch, int start, int length);

    /**
     * Values that attributes written as ${key} are replaced with.
     */
    public void setProperties(Map<String, String> properties) {
    }

    /**
     * Builds a new factory and parser on every call. SAX and parser-setup failures are rethrown as
     * XmlParseException, while read errors from the stream pass out as IOException. A null stream
     * fails before any parser is made.
     */
    public void parse(InputStream in) throws IOException, XmlParseException {
        if (in == null) {
            throw new XmlParseException("no input");
        }
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(false);
            SAXParser parser = factory.newSAXParser();
            parser.parse(new InputSource(in), this);
        } catch (SAXException e) {
            throw new XmlParseException(e);
        } catch (ParserConfigurationException e) {
            throw new XmlParseException(e);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        onStartElement(uri, localName, qName, attributes);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        onEndElement(uri, localName, qName);
    }

    /**
     * SAX may split one text node across several calls, so onCharacters can receive a node's text
     * in pieces.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        onCharacters(ch, start, length);
    }
}
