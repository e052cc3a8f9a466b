package com.netease.pris.book.core.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * The attributes of one start tag, in the order they appear. Names are matched without regard to
 * case, as HTML names are.
 */
public class XmlAttributes {
    private final List<String> names = new ArrayList<String>();
    private final List<String> values = new ArrayList<String>();

    public void add(String name, String value) {
        names.add(name);
        values.add(value);
    }

    /** The value of the named attribute, or null when the tag has none. */
    public String getValue(String name) {
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equalsIgnoreCase(name)) {
                return values.get(i);
            }
        }
        return null;
    }

    public int getLength() {
        return names.size();
    }

    public String getName(int index) {
        return names.get(index);
    }

    public String getValue(int index) {
        return values.get(index);
    }

    public void clear() {
        names.clear();
        values.clear();
    }
}
