/*
 * Collects the special children of a pris:special element as AtomEntry objects. They are kept both
 * as ordinary children and in a separate list that getSpecials returns.
 */
package com.netease.pris.atom;

import android.text.TextUtils;

import com.netease.xml.AtomElement;

import java.util.LinkedList;
import java.util.List;

public class SpecialElement extends AtomElement {
    LinkedList<AtomEntry> specials;
    
    public SpecialElement() {
        super("pris:special");
    }

    @Override
    public AtomElement createChild(final String qname, final String value) {
        // The tag is lowercased before matching and before being stored, so "Special" also becomes
        // an entry; qname must not be null.
        final String qlower = qname.toLowerCase();
        AtomElement ae = new AtomElement(qlower, value);
        if (!TextUtils.isEmpty(qlower)) {
            switch (qlower.charAt(0)) {
                case 's':
                    if (qlower.equals("special")) {
                        final AtomEntry entry = new AtomEntry();
                        ae = entry;
                        addSpecial(entry);
                    }
                    break;
            }
        }
        return addChild(ae);
    }
    
    @Override
    public void release() {
        // The list is cleared and dropped before the parent releases its children.
        if (specials != null) {
            specials.clear();
            specials = null;
        }
        super.release();
    }

    private void addSpecial(final AtomEntry entry) {
        if (specials == null) {
            specials = new LinkedList<AtomEntry>();
        }
        specials.add(entry);
     }
    
    public List<AtomEntry> getSpecials() {
        // Null when no special child has been created.
        return specials;
    }
}
