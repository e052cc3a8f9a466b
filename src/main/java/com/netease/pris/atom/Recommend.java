/*
 * Collects the entry children of a recommend element. createChild builds an AtomEntry for each
 * entry tag and appends it both to the public entries list and as a child, and getEntries returns
 * that same list.
 */
package com.netease.pris.atom;

import com.netease.xml.AtomElement;

import java.util.LinkedList;

public class Recommend extends AtomElement {

    // atom entry
    public LinkedList<AtomEntry> entries = new LinkedList<AtomEntry>();

    public Recommend() {
        super("recommend");
    }

    @Override
    public AtomElement createChild(String tag, String text) {
        AtomElement ret = new AtomElement(tag, text);
        if (tag != null) {
            if (tag.equals("entry")) {
                ret = new AtomEntry();
                entries.add((AtomEntry) ret);
            }
        }
        return addChild(ret);
    }

    public LinkedList<AtomEntry> getEntries() {
        return entries;
    }

    @Override
    public void release() {
        // release empties the list but keeps the object, so getEntries returns an empty list
        // afterwards rather than null.
        if (entries != null) {
            entries.clear();
        }
    }

}
