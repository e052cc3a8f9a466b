/*
 * When body opens, marks the HtmlParser as inside an element and builds the body's TextStyle. When
 * body closes, any text gathered since then becomes one TextBlock of type 0 with that layout and
 * any pending comment positions, and it is added to the book as a chapter.
 */
package com.netease.pris.book.formats.html;

import com.netease.pris.book.core.xml.XmlAttributes;
import com.netease.pris.book.formats.html2.TextStyle;
import com.netease.pris.book.model.TextBlock;

class BodyTag extends HtmlParserHandler
{
    /**
     * The style is built at start and used at end. It lives on the handler instance and is cleared
     * after each end.
     */
    private TextStyle savedStyle;

    @Override
    protected void startTag(HtmlParser parser, XmlAttributes attributes, String tag) {
        parser.inElement = true;
        savedStyle = buildStyle(parser, attributes, tag);
    }

    @Override
    protected void endTag(HtmlParser parser) {
        parser.inElement = false;
        // Nothing is emitted for an empty body, but the saved style is still cleared below.
        if (parser.text.length() > 0) {
            if (parser.currentParagraph == null) {
                parser.currentParagraph = new TextBlock(null);
            }

            parser.currentParagraph.setType((byte) 0);
            parser.currentParagraph.setText(
                    parser.text.toString().replaceAll("(\n|\t)", ""));
            if (savedStyle != null) {
                parser.currentParagraph.setLayout(savedStyle);
            }

            // Pending starts and names are attached once and then emptied, so they are not
            // repeated on the next block.
            if (parser.hasPendingIds) {
                parser.hasPendingIds = false;
                parser.currentParagraph.addComments(parser.pendingStarts, parser.pendingNames);
                parser.pendingStarts.removeAllElements();
                parser.pendingNames.removeAllElements();
            }
            parser.book.addChapter(parser.currentParagraph);
            parser.text.setLength(0);
            // Clearing text and currentParagraph here lets the next block start from scratch.
            parser.currentParagraph = null;
        }
        savedStyle = null;
    }
}
