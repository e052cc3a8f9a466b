/*
 * Keeps one start tag's attribute values in insertion order, keyed by lower-cased name so that put
 * and getValue ignore case.
 */
package com.netease.pris.book.core.markup;

import java.util.LinkedHashMap;

/**
 * The attributes of a start tag, by lower-case name.
 */
public class TagAttributes {
    private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

    public void put(String name, String value) {
        // Putting a name again, in any case, replaces its value but keeps the position of its
        // first insertion.
        values.put(name.toLowerCase(), value);
    }

    public String getValue(String name) {
        return values.get(name.toLowerCase());
    }

    public int size() {
        return values.size();
    }
}
