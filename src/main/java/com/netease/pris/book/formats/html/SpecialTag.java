/*
 * Handles span-like inline elements on HtmlBookParser by their class. At open, inside a text
 * block, buffered text is flushed first. Then class "mark" adds a comment with the trimmed title,
 * "page" sets pageBreak, "pagebreak" adds a separate kind-40 paragraph, and any other class just
 * gets its styles applied. At close, the element's text is flushed and pageBreak is cleared.
 */
package com.netease.pris.book.formats.html;

import com.netease.pris.book.core.xml.XmlAttributes;
import com.netease.pris.book.formats.html2.DayNightStyle;
import com.netease.pris.book.model.Paragraph;

public class SpecialTag extends ElementHandler
{

    @Override
    protected void onEnd(HtmlBookParser parser) {
        // pageBreak is cleared on every close, whatever class opened the element.
        parser.pageBreak = false;
        if (parser.textBuffer.length() > 0) {
            DayNightStyle style = parser.currentElement();
            // When no paragraph is open, the buffered text is discarded rather than appended,
            // since the buffer is reset either way.
            if (parser.paragraph != null) {
                String text = parser.textBuffer.toString().replaceAll("(\n|\t)", "");
                parser.paragraph.appendText(text,
                        (style != null) ? style.getPrimaryStyle() : null,
                        (style != null) ? style.getSecondaryStyle() : null);
            }
            parser.textBuffer.setLength(0);
        }
    }

    @Override
    protected void onStart(HtmlBookParser parser, XmlAttributes attributes, String tag) {
        if (parser.inText) {
            DayNightStyle parent = parser.currentElement();
            if (parser.textBuffer.length() > 0) {
                String text = parser.textBuffer.toString().replaceAll("(\n|\t)", "");
                parser.paragraph.appendText(text,
                        (parent != null) ? parent.getPrimaryStyle() : null,
                        (parent != null) ? parent.getSecondaryStyle() : null);
                parser.textBuffer.setLength(0);
            }

            String className = attributes.getValue("class");
            // Class matches are exact, so "mark note" falls through to plain style application.
            if (className != null && className.equals("mark")) {
                String title = attributes.getValue("title");
                // A missing title gives an empty comment, so the mark is still recorded.
                if (title == null) {
                    title = "";
                } else {
                    title = title.trim();
                }

                parser.paragraph.addComment(title);
            } else if (className != null && className.equals("page")) {
                parser.pageBreak = true;
            } else if (className != null && className.equals("pagebreak")) {
                // This paragraph is added straight to the document. The still-open paragraph
                // holding the preceding text is added only when it closes, so the break comes
                // before it in document order.
                Paragraph para = new Paragraph(null);
                para.setKind((byte) 40);
                parser.document.addParagraph(para);
            } else {
                applyStyles(parser, attributes, tag);
            }
        }
    }
}
