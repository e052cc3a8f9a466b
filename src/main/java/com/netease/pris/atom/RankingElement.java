package com.netease.pris.atom;

import com.netease.xml.AtomElement;

public class RankingElement extends AtomElement {

    public RankingElement() {
        super("pris:ranking");
    }

    public String getHref() {
        return getAttribute("href");
    }

    public double getValue() {
        // 0.0 is the fallback for a missing "value" attribute.
        return getDoubleAttribute("value", 0.0);
    }

}
