/*
 * Wraps a pris:ranking element, giving its href, updated time text and numeric value.
 */
package com.netease.pris.atom;

import com.netease.xml.AtomElement;

public class RankingElement extends AtomElement {

    public RankingElement() {
        super("pris:ranking");
    }

    public String getHref() {
        return getAttribute("href");
    }

    public double getRankingValue() {
        // 0.0 is the fallback for a missing or unreadable "value" attribute.
        String value = getAttribute("value");
        if (value != null) {
            try {
                // Trimming first lets a value such as " 4.5 " parse to 4.5.
                return Double.parseDouble(value.trim());
            } catch (NumberFormatException e) {
            }
        }
        return 0.0;
    }

    /**
     * Returns the updated attribute as raw text, unparsed.
     */
    public String getUpdatedTime() {
        return getAttribute("updated");
    }

}
