/*
 * Models a pris:ok success reply that carries an id child, which can be read or set.
 */
package com.netease.pris.atom;

import com.netease.xml.AtomElement;

/***
 * <pris:ok><pris:id>12</pris:id></pris:ok>
 *
 */
public class OkElement extends AtomElement {
    private AtomElement idElement;

    public OkElement() {
        super("pris:ok");
    }

    @Override
    public AtomElement createChild(String qname, String value) {
        AtomElement ele = new AtomElement(qname, value);
        if (qname != null) {
            if (qname.equals("pris:id")) {
                idElement = ele;
            }
        }
        return addChild(ele);
    }

    public void setId(String newId) {
        // With no id child yet, createChild both adds one and stores it in idElement, so the next
        // call updates its text instead.
        if (idElement == null) {
            createChild("pris:id", newId);
        } else {
            idElement.setText(newId);
        }
    }

    public String getId() {
        return idElement != null ? idElement.getText() : null;
    }
}
