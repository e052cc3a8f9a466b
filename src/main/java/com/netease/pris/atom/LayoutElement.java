/*
 * Holds the layout part of a microblog entry for its owning MblogElement. It keeps the user,
 * retweeted and translated children and, after parsing, the first link marked as translated.
 * MblogElement reads userElement and retweetedElement directly to answer its getters.
 */
package com.netease.pris.atom;

import com.netease.xml.AtomElement;

import java.util.List;

class LayoutElement extends AtomElement {
    final MblogElement owner;
    AtomElement userElement;
    AtomElement retweetedElement;
    AtomElement translatedElement;
    AtomElement translatedLinkElement;

    public LayoutElement(MblogElement owner, String qname, String value) {
        super(qname, value);
        this.owner = owner;
    }

    @Override
    public AtomElement createChild(String qname, String value) {
        AtomElement ae = new AtomElement(qname, value);
        if (qname != null) {
            if (qname.equals("user")) {
                userElement = ae;
            } else if (qname.equals("retweeted")) {
                retweetedElement = ae;
            } else if (qname.equals("translated")) {
                translatedElement = ae;
            }
        }
        return addChild(ae);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
    }

    // Remembers the first link whose rel is "translated".
    @Override
    public void onParsed() {
        super.onParsed();

        // Runs after super.onParsed so the children are in place. The list is checked for null
        // before the scan, which stops at the first match, so later translated links are ignored.
        List<AtomElement> linkElements = getChildren("link");
        if (linkElements != null) {
            for (AtomElement linkE : linkElements) {
                if ("translated".equals(linkE.getAttribute("rel"))) {
                    translatedLinkElement = linkE;
                    return;
                }
            }
        }
    }

}
