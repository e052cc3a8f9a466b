package com.netease.xml;

/**
 * Thrown when an XML document cannot be parsed.
 */
public class XmlParseException extends Exception {

    public XmlParseException(String message) {
        super(message);
    }

    public XmlParseException(Throwable cause) {
        super(cause);
    }
}
