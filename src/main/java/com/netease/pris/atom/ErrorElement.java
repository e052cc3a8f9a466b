package com.netease.pris.atom;

import com.netease.xml.AtomElement;

/**
 * Element "pris:error"; keeps direct references to its id, reason and desc children.
 */
public class ErrorElement extends AtomElement {
    AtomElement idElement;
    AtomElement descElement;
    AtomElement reasonElement;

    public ErrorElement() {
        super("pris:error");
    }

    @Override
    public AtomElement createChild(String s, String s1) {
        AtomElement element = new AtomElement(s, s1);
        if (s != null) {
            // A repeated child name replaces the remembered element, but every child is still
            // added.
            if (s.equals("pris:id")) {
                idElement = element;
            } else if (s.equals("pris:reason")) {
                reasonElement = element;
            } else if (s.equals("pris:desc")) {
                descElement = element;
            }
        }
        if (s1 != null) {
            element.setText(s1);
        }
        return addChild(element);
    }

    public boolean hasId() {
        return idElement != null;
    }

    public boolean hasDesc() {
        return descElement != null;
    }

    public String getId() {
        return hasId() ? idElement.getText() : null;
    }

    public String getDesc() {
        return hasDesc() ? descElement.getText() : null;
    }
    
    public int getReasonCode() {
        // Gives -1 when there is no reason child; -1 is also the fallback for unparsable text.
        return reasonElement != null ? reasonElement.getIntValue(-1) : -1;
    }
}
