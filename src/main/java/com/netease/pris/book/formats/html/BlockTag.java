/*
 * Runs the same open-and-flush cycle as a styled block, but always with paragraph kind 38 and
 * without the block-style check. onStart opens a fresh Paragraph on HtmlBookParser and sets
 * inText. onEnd appends the buffered text and adds the paragraph to the document if it holds any
 * characters.
 */
package com.netease.pris.book.formats.html;

import com.netease.pris.book.core.xml.XmlAttributes;
import com.netease.pris.book.formats.html2.DayNightStyle;
import com.netease.pris.book.model.Paragraph;

class BlockTag extends ElementHandler {

    @Override
    protected void onStart(HtmlBookParser parser, XmlAttributes attributes, String tag) {
        parser.inText = true;
        DayNightStyle style = applyStyles(parser, attributes, tag);
        style.setLocked(true);
        parser.paragraph = new Paragraph(null);
        parser.paragraph.setStartEndStyles(style.getPrimaryStyle(), style.getSecondaryStyle());
        parser.paragraph.setKind((byte) 38);
    }

    @Override
    protected void onEnd(HtmlBookParser parser) {
        // onEnd acts only while inText is set, so it relies on a preceding onStart having created
        // parser.paragraph.
        if (parser.inText) {
            parser.inText = false;
            if (parser.textBuffer.length() > 0) {
                DayNightStyle style = parser.currentElement();
                // Newlines and tabs are removed, so "a\n\tb" is appended as "ab".
                String text = parser.textBuffer.toString().replaceAll("(\n|\t)", "");
                parser.paragraph.appendText(text,
                        (style != null) ? style.getPrimaryStyle() : null,
                        (style != null) ? style.getSecondaryStyle() : null);
                parser.textBuffer.setLength(0);
            }

            if (parser.paragraph.getCharCountTotal() > 0) {
                parser.document.addParagraph(parser.paragraph);
            }
        }
    }
}
