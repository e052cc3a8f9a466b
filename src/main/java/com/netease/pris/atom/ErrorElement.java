/*
 * Models a pris:error response. It remembers its pris:id, pris:reason and pris:desc children as
 * they are created, so the id, description and numeric reason code can be read back. Absent
 * children give null, or -1 for the reason.
 */
package com.netease.pris.atom;

import com.netease.xml.AtomElement;

public class ErrorElement extends AtomElement {
    AtomElement idElement;
    AtomElement descElement;
    AtomElement reasonElement;

    public ErrorElement() {
        super("pris:error");
    }

    @Override
    public AtomElement createChild(String tag, String text) {
        AtomElement element = new AtomElement(tag, text);
        if (tag != null) {
            if (tag.equals("pris:id")) {
                idElement = element;
            } else if (tag.equals("pris:reason")) {
                reasonElement = element;
            } else if (tag.equals("pris:desc")) {
                descElement = element;
            }
        }
        if (text != null) {
            element.setText(text);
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
        return reasonElement != null ? reasonElement.getIntValue(-1) : -1;
    }
}
