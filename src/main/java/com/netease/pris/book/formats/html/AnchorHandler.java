/*
 * Turns a link element into styled link text. On start, while body text is being gathered, it
 * applies the element's styles and records a target. On end, it appends the buffered text as a
 * link with that target to the open paragraph. The target is kept in a field between the two
 * calls.
 */
package com.netease.pris.book.formats.html;

import com.netease.pris.book.core.xml.XmlAttributes;
import com.netease.pris.book.formats.html2.DayNightStyle;

class AnchorHandler extends ElementHandler {
    String href;

    private static boolean isHttpUrl(String path) {
        return path.startsWith("http://") || path.startsWith("https://");
    }

    @Override
    protected void onStart(HtmlBookParser parser, XmlAttributes atts, String name) {
        // Outside gathered text, neither the styles nor href are touched.
        if (parser.inText) {
            applyStyles(parser, atts, name);
            String path = atts.getValue("href");
            if (path != null && path.trim().length() > 0) {
                if(isHttpUrl(path)){
                    href = path;
                }else{
                    // A local target is cut at its first dot, so "ch2.html#n1" becomes "ch2".
                    int index = path.indexOf(".");
                    if( index != -1 ){
                        href = path.substring(0, index);
                    }
                    else {
                        href = path;
                    }
                }
            }
            else {
                // A missing or blank href still yields a link, with an empty target.
                href = "";
            }
        }
    }

    @Override
    protected void onEnd(HtmlBookParser parser) {
        // href is cleared only after a link is added. With an empty buffer, nothing is appended.
        if (parser.textBuffer.length() > 0) {

            // endElement calls onEnd before popping, so this is still the anchor's own style.
            DayNightStyle style = parser.currentElement();
            parser.paragraph.appendLinkText(parser.textBuffer.toString().replaceAll("(\n|\t)", ""), href,
                style != null ? style.getPrimaryStyle() : null,
                style != null ? style.getSecondaryStyle() : null
            );
            parser.textBuffer.setLength(0);
            href = null;
        }
    }
}
