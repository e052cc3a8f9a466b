/*
 * Handles a bold-style element for the HTML parser. On open, any text gathered so far is flushed
 * into its own block and added to the book, and a type-0 block is opened for the element's
 * content. On close, the text gathered inside is emitted as a type-0 block carrying the style
 * built from the tag's attributes. Both methods work on the parser's shared text buffer, current
 * paragraph, pending id lists and textStarted flag. endTag depends on startTag having set the
 * style first.
 */
package com.netease.pris.book.formats.html;

import com.netease.pris.book.core.xml.XmlAttributes;
import com.netease.pris.book.formats.html2.TextStyle;
import com.netease.pris.book.model.TextBlock;

class BoldTag extends HtmlParserHandler {
    /**
     * Built in startTag and applied in endTag; reset to null after every close so it cannot carry
     * over to a later element.
     */
    private TextStyle style;

    @Override
    protected void startTag(HtmlParser pHtmlParser, XmlAttributes pAtts, String pName) {
        pHtmlParser.textStarted = true;
        this.style = buildStyle(pHtmlParser, pAtts, pName);
        if (pHtmlParser.text.length() > 0) {
            if (pHtmlParser.currentParagraph == null) {
                pHtmlParser.currentParagraph = new TextBlock(null);
                pHtmlParser.currentParagraph.setType((byte) 0);
            }

            // Newlines and tabs are removed rather than turned into spaces, e.g. "a\n\tb" is
            // stored as "ab".
            pHtmlParser.currentParagraph.setText(pHtmlParser.text.toString().replaceAll("(\n|\t)", ""));
            // Pending ids go to the first block flushed after they were collected; both lists are
            // cleared together so starts and names stay paired.
            if (pHtmlParser.hasPendingIds) {
                pHtmlParser.hasPendingIds = false;
                pHtmlParser.currentParagraph.addComments(pHtmlParser.pendingStarts, pHtmlParser.pendingNames);
                pHtmlParser.pendingStarts.removeAllElements();
                pHtmlParser.pendingNames.removeAllElements();
            }
            pHtmlParser.book.addChapter(pHtmlParser.currentParagraph);
            pHtmlParser.text.setLength(0);
            pHtmlParser.currentParagraph = null;
        }
        // After a flush this is always null, so a fresh block is opened; with no buffered text, an
        // existing block is reused and only retyped.
        if (pHtmlParser.currentParagraph == null) {
            pHtmlParser.currentParagraph = new TextBlock(null);
        }
        byte type = 0;

        pHtmlParser.currentParagraph.setType(type);

    }

    @Override
    protected void endTag(HtmlParser pHtmlParser) {
        pHtmlParser.textStarted = false;
        // With nothing gathered inside the element no block is emitted, but the style is still
        // cleared below.
        if (pHtmlParser.text.length() > 0) {
            if (pHtmlParser.currentParagraph == null) {
                pHtmlParser.currentParagraph = new TextBlock(null);
            }
            byte type = 0;

            pHtmlParser.currentParagraph.setType(type);

            pHtmlParser.currentParagraph.setText(pHtmlParser.text.toString().replaceAll("(\n|\t)", ""));

            if (this.style != null) {
                pHtmlParser.currentParagraph.setLayout(this.style);
            }
            if (pHtmlParser.hasPendingIds) {
                pHtmlParser.hasPendingIds = false;

                pHtmlParser.currentParagraph.addComments(pHtmlParser.pendingStarts, pHtmlParser.pendingNames);
                pHtmlParser.pendingStarts.removeAllElements();
                pHtmlParser.pendingNames.removeAllElements();
            }
            pHtmlParser.book.addChapter(pHtmlParser.currentParagraph);

            pHtmlParser.text.setLength(0);
            pHtmlParser.currentParagraph = null;
        }
        this.style = null;
    }
}
