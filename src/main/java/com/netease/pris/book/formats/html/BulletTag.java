/*
 * Handles a list item. On open, text buffered before the item is flushed as its own block and the
 * tag's style is stored. On close, the text gathered inside the item is emitted as a type-38 block
 * with that style. Unlike the bold and span handlers it leaves textStarted alone and opens no
 * block at start, so the item's block is created in endTag.
 */
package com.netease.pris.book.formats.html;

import com.netease.pris.book.core.xml.XmlAttributes;
import com.netease.pris.book.formats.html2.TextStyle;
import com.netease.pris.book.model.TextBlock;

class BulletTag extends HtmlParserHandler {
    private TextStyle currentStyle;

    private final char[] bulletChars = "\u2022\u00A0".toCharArray();

    @Override
    protected void startTag(HtmlParser pHtmlParser, XmlAttributes pAtts, String pName) {
        // Built before the flush so it is applied only to the item's own text in endTag, not to
        // the preceding text.
        this.currentStyle = buildStyle(pHtmlParser, pAtts, pName);
        if (pHtmlParser.text.length() > 0) {
            if (pHtmlParser.currentParagraph == null) {
                pHtmlParser.currentParagraph = new TextBlock(null);
                // Only a newly created block gets type 0 here; an already open block is flushed
                // with whatever type it had.
                pHtmlParser.currentParagraph.setType((byte) 0);
            }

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
        }
    }

    @Override
    protected void endTag(HtmlParser pHtmlParser) {
        if (pHtmlParser.text.length() > 0) {
            if (pHtmlParser.currentParagraph == null) {
                pHtmlParser.currentParagraph = new TextBlock(null);
            }
            // 38 replaces any type the block already had, so the item's text is always emitted as
            // type 38.
            byte type = 38;

            pHtmlParser.currentParagraph.setType(type);

            pHtmlParser.currentParagraph.setText(pHtmlParser.text.toString().replaceAll("(\n|\t)", ""));

            if (this.currentStyle != null) {
                pHtmlParser.currentParagraph.setLayout(currentStyle);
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
        // Cleared even when no block was emitted, so an empty item leaves no style behind.
        this.currentStyle = null;
    }
}
