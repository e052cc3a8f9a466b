/*
 * Holds one attribute as a name fixed at construction and a value that can be replaced.
 */
package com.netease.xml;

/**
 * A name/value attribute of an {@link AtomElement}.
 */
public class AtomAttribute {
    private String name;
    private String value;

    public AtomAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * AtomElement.setAttribute calls this to overwrite a matching attribute in place, so it keeps
     * its position in document order.
     */
    public void setValue(String value) {
        this.value = value;
    }
}
