package com.netease.xml;

/**
 * Read access to a node's attributes.
 */
public interface XmlNode {

    String getString(String name);

    int getInt(String name, int defValue);

    long getLong(String name, long defValue);
}
