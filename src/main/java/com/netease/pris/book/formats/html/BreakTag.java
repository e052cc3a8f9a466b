/*
 * A line break ends the current block. Buffered text is emitted as a block, and a new empty block
 * is opened with the type of the block just closed, so text after the break continues in the same
 * kind of block. endTag does nothing.
 */
package com.netease.pris.book.formats.html;

import com.netease.pris.book.core.xml.XmlAttributes;
import com.netease.pris.book.model.TextBlock;

class BreakTag extends HtmlParserHandler {


    BreakTag() {
    }

    @Override
    protected void startTag(HtmlParser pHtmlParser, XmlAttributes pAtts, String pName) {
        byte lastType;
        if (pHtmlParser.text.length() > 0) {
            if (pHtmlParser.currentParagraph == null) {
                pHtmlParser.currentParagraph = new TextBlock(null);
                pHtmlParser.currentParagraph.setType((byte) 0);
            }
            // Read before the flush because currentParagraph is set to null afterwards and its
            // type would be lost.
            lastType = pHtmlParser.currentParagraph.getType();

            pHtmlParser.currentParagraph.setText(pHtmlParser.text.toString().replaceAll("(\n|\t)", ""));
            if (pHtmlParser.hasPendingIds) {
                pHtmlParser.hasPendingIds = false;
                pHtmlParser.currentParagraph.addComments(pHtmlParser.pendingStarts, pHtmlParser.pendingNames);
                pHtmlParser.pendingStarts.removeAllElements();
                pHtmlParser.pendingNames.removeAllElements();
            }
            pHtmlParser.book.addChapter(pHtmlParser.currentParagraph);
            pHtmlParser.text.setLength(0);
            pHtmlParser.currentParagraph = null;
        } else {
            // Without buffered text the fallback type is 0, but it is only used when no block is
            // open yet; an open block keeps its own type.
            lastType = 0;
        }
        // continue with a new block of the previous type
        if (pHtmlParser.currentParagraph == null) {
            pHtmlParser.currentParagraph = new TextBlock(null);
            pHtmlParser.currentParagraph.setType(lastType);
        }

    }

    @Override
    protected void endTag(HtmlParser pHtmlParser) {
    }
}
