/*
 * Models a pris:mblog entry and turns its layout child into a LayoutElement. The author's and the
 * retweeted user's name and profile image URL are read from that layout's user and retweeted
 * children. Each getter returns null when the layout or the needed child is missing.
 */
package com.netease.pris.atom;

import com.netease.xml.AtomElement;

public class MblogElement extends AtomElement {
    LayoutElement layoutElement;

    public MblogElement() {
        super("pris:mblog");
    }

    @Override
    public AtomElement createChild(String qname, String value) {
        // A layout child becomes a LayoutElement that knows this owner; if several appear, all are
        // added as children and the field points at the last one.
        AtomElement ae = new AtomElement(qname, value);
        if (qname != null) {
            if (qname.equals("layout")) {
                layoutElement = new LayoutElement(this, qname, value);
                ae = layoutElement;
            }
        }

        return addChild(ae);
    }

    public String getUserName() {
        if (layoutElement != null) {
            if (layoutElement.userElement != null) {
                return layoutElement.userElement.getAttribute("name");
            }
        }

        return null;
    }

    public String getUserImageUrl() {
        if (layoutElement != null) {
            if (layoutElement.userElement != null) {
                return layoutElement.userElement.getAttribute("profile_img_url");
            }
        }
        return null;
    }

    public String getRetweetedUserName() {
        if (layoutElement != null) {
            if (layoutElement.retweetedElement != null) {
                return layoutElement.retweetedElement.getAttribute("name");
            }
        }
        return null;
    }

    public String getRetweetedUserImageUrl() {
        if (layoutElement != null) {
            if (layoutElement.retweetedElement != null) {
                return layoutElement.retweetedElement.getAttribute("profile_img_url");
            }
        }
        return null;
    }

}
