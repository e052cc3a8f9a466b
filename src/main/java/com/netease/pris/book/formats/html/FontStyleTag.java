/*
 * Handles inline font tags under HtmlBookParser. At open it flushes the text buffered so far, then
 * sets bold, italic, superscript or subscript on both day and night styles for b, i, sup or sub.
 * At close it flushes the tag's own text with the current element's styles. Other tag names only
 * get their computed styles and no flush at open.
 */
package com.netease.pris.book.formats.html;

import com.netease.pris.book.core.xml.XmlAttributes;
import com.netease.pris.book.formats.html2.TextStyle;
import com.netease.pris.book.formats.html2.DayNightStyle;

public class FontStyleTag extends ElementHandler
{

    @Override
    protected void onEnd(HtmlBookParser parser) {
        // Unlike onStart, this does not check inText; it appends to parser.paragraph whenever the
        // buffer holds text.
        if (parser.textBuffer.length() > 0) {
            DayNightStyle style = parser.currentElement();
            String text = parser.textBuffer.toString().replaceAll("(\n|\t)", "");
            parser.paragraph.appendText(text,
                    (style != null) ? style.getPrimaryStyle() : null,
                    (style != null) ? style.getSecondaryStyle() : null);
            parser.textBuffer.setLength(0);
        }
    }

    @Override
    protected void onStart(HtmlBookParser parser, XmlAttributes attributes, String tag) {
        // Outside a text block the tag is ignored entirely, and no styles are applied.
        if (parser.inText && tag != null) {
            DayNightStyle style = applyStyles(parser, attributes, tag);
            TextStyle primary = style.getPrimaryStyle();
            TextStyle secondary = style.getSecondaryStyle();
            if (tag.equalsIgnoreCase("b")) {
                primary.setBold(true);
                secondary.setBold(true);
            } else if (tag.equalsIgnoreCase("i")) {
                primary.setItalic(true);
                secondary.setItalic(true);
            } else if (tag.equalsIgnoreCase("sup")) {
                primary.setSuperscript(true);
                secondary.setSuperscript(true);
            } else if (tag.equalsIgnoreCase("sub")) {
                primary.setSubscript(true);
                secondary.setSubscript(true);
            } else {
                // For an unlisted tag, the styles from applyStyles stay as computed, but buffered
                // text is not flushed here.
                return;
            }

            DayNightStyle parent = parser.currentElement();
            // Text gathered before this tag is appended, with newlines and tabs removed, before
            // the new formatting can affect it.
            if (parser.textBuffer.length() > 0) {
                String text = parser.textBuffer.toString().replaceAll("(\n|\t)", "");
                parser.paragraph.appendText(text,
                        (parent != null) ? parent.getPrimaryStyle() : null,
                        (parent != null) ? parent.getSecondaryStyle() : null);
                parser.textBuffer.setLength(0);
            }
        }
    }
}
