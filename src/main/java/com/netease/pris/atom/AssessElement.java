/*
 * Wraps a pris:assess element, exposing its href attribute and its times attribute, which defaults
 * to 0.
 */
package com.netease.pris.atom;

import com.netease.xml.AtomElement;

public class AssessElement extends AtomElement {

    public AssessElement() {
        super("pris:assess");
    }

    public String getHref() {
        return getAttribute("href");
    }

    public int getTimes() {
        return getIntAttribute("times", 0);
    }

}
