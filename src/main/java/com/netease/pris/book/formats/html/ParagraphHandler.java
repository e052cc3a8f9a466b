/*
 * Cuts gathered text into blocks. Each start and end tag flushes the text collected so far into a
 * type 0 block added to the book, carrying any pending mark annotations. A start tag also prepares
 * a block for the text that follows.
 */
package com.netease.pris.book.formats.html;

import com.netease.pris.book.core.xml.XmlAttributes;
import com.netease.pris.book.model.TextBlock;

public class ParagraphHandler extends HtmlParserHandler {

    @Override
    protected void endTag(HtmlParser parser) {
        flushText(parser);
    }

    @Override
    protected void startTag(HtmlParser parser, XmlAttributes atts, String name) {
        
        // Flushing first keeps text from before this tag out of the new block.
        flushText(parser);
        if (parser.currentParagraph == null) {
            parser.currentParagraph = new TextBlock(null);
        }
        parser.currentParagraph.setType((byte) 0);

    }

    /** Stores the text gathered so far as a chapter block, with any pending ids. */
    private static void flushText(HtmlParser parser) {
        // With no text nothing is stored, and any prepared block and pending marks carry over to
        // the next flush.
        if (parser.text.length() > 0) {
            if (parser.currentParagraph == null) {
                parser.currentParagraph = new TextBlock(null);
                parser.currentParagraph.setType((byte) 0);
            }
            String text = parser.text.toString().replaceAll("(\n|\t)", ""); // 去掉标签里无效段落换行
            parser.currentParagraph.setText(text);
            if (parser.hasPendingIds) {
                parser.hasPendingIds = false;
                parser.currentParagraph.addComments(parser.pendingStarts, parser.pendingNames);
                // Both lists are cleared after use, so each mark is attached to one block only.
                parser.pendingStarts.removeAllElements();
                parser.pendingNames.removeAllElements();
            }
            parser.book.addChapter(parser.currentParagraph);
            parser.text.setLength(0);
            parser.currentParagraph = null;
        }
    }

}
