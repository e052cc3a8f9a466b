/*
 * Element handler that opens a new Paragraph of a given kind for a block tag on HtmlBookParser and
 * flushes buffered text into it on close. At start it computes the element's day and night styles.
 * If either is itself a block style, no paragraph is opened and inText is cleared, so the matching
 * onEnd does nothing.
 */
package com.netease.pris.book.formats.html;

import com.netease.pris.book.core.xml.XmlAttributes;
import com.netease.pris.book.formats.html2.DayNightStyle;
import com.netease.pris.book.model.Paragraph;

class BlockStyleTag extends ElementHandler
{
    /**
     * The paragraph kind given by the registrant, set on each paragraph this handler opens.
     */
    final byte style;

    BlockStyleTag(byte style) {
        this.style = style;
    }

    @Override
    protected void onStart(HtmlBookParser parser, XmlAttributes attributes, String tag) {
        parser.inText = true;
        DayNightStyle style = applyStyles(parser, attributes, tag);
        if (style.getPrimaryStyle().isBlockStyle() ||
                style.getSecondaryStyle().isBlockStyle()) {
            parser.inText = false;
            return;
        }

        // The style is locked before it becomes the paragraph's start and end styles; what locking
        // affects is decided inside DayNightStyle.
        style.setLocked(true);
        parser.paragraph = new Paragraph(null);
        parser.paragraph.setStartEndStyles(style.getPrimaryStyle(), style.getSecondaryStyle());
        parser.paragraph.setKind(this.style);
    }

    @Override
    protected void onEnd(HtmlBookParser parser) {
        if (parser.inText) {
            parser.inText = false;
            // Buffered text is stripped of newlines and tabs and appended with the styles from
            // parser.currentElement(), or with null styles when no element is current.
            if (parser.textBuffer.length() > 0) {
                if (parser.paragraph != null) {
                    DayNightStyle style = parser.currentElement();
                    String text = parser.textBuffer.toString().replaceAll("(\n|\t)", "");
                    parser.paragraph.appendText(text,
                            (style != null) ? style.getPrimaryStyle() : null,
                            (style != null) ? style.getSecondaryStyle() : null);
                }
                parser.textBuffer.setLength(0);
            }

            // A paragraph that ends up with no characters is dropped rather than added to the
            // document.
            if (parser.paragraph != null && parser.paragraph.getCharCountTotal() > 0) {
                parser.document.addParagraph(parser.paragraph);
            }
        }
    }
}
