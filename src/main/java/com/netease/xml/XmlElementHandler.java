/*
 * Receiver of an UpdateXmlParser's events: resetCurrentTag before parsing, then element and text
 * events in document order, and onDocumentEnd last.
 */
package com.netease.xml;

import org.xml.sax.Attributes;

import java.util.Map;

/**
 * Receives the events of an {@link UpdateXmlParser}.
 */
public interface XmlElementHandler {

    void resetCurrentTag();

    void onDocumentEnd();

    boolean startElement(String uri, String localName, String qName, Attributes attributes);

    boolean endElement(String uri, String localName, String qName);

    void characters(char[] ch, int start, int length);

    void applyParams(Map<String, String> param);
}
