/*
 * Treats each div in HtmlParser as a text-block boundary. When a div opens, text gathered so far
 * is flushed into its own chapter before a fresh type-0 TextBlock is prepared, and a class of
 * exactly "page" sets pageBreak. When it closes, the div's text is flushed with the style built at
 * open, and textStarted and pageBreak are reset. Both flushes strip newlines and tabs, attach
 * pending comment positions once, add the block to the book and clear the buffer.
 */
package com.netease.pris.book.formats.html;

import com.netease.pris.book.core.xml.XmlAttributes;
import com.netease.pris.book.formats.html2.TextStyle;
import com.netease.pris.book.model.TextBlock;

public class DivTag extends HtmlParserHandler
{
    /**
     * The style is built at open and applied only on close. One instance serves every div, so a
     * nested div overwrites this field when it opens and sets it to null when it closes.
     */
    private TextStyle savedStyle;

    @Override
    protected void startTag(HtmlParser parser, XmlAttributes attributes, String tag) {
        // Setting textStarted makes characters() keep text even outside an inElement region.
        parser.textStarted = true;
        String className = attributes.getValue("class");
        // The match is exact: "page" counts but "page first" does not.
        if (className != null && className.equals("page")) {
            parser.pageBreak = true;
        }

        savedStyle = buildStyle(parser, attributes, tag);
        // Text gathered before this div belongs to the previous block, so it is flushed without
        // the savedStyle just built for this div.
        if (parser.text.length() > 0) {
            if (parser.currentParagraph == null) {
                parser.currentParagraph = new TextBlock(null);
                parser.currentParagraph.setType((byte) 0);
            }

            parser.currentParagraph.setText(
                    parser.text.toString().replaceAll("(\n|\t)", ""));
            if (parser.hasPendingIds) {
                parser.hasPendingIds = false;
                parser.currentParagraph.addComments(parser.pendingStarts, parser.pendingNames);
                parser.pendingStarts.removeAllElements();
                parser.pendingNames.removeAllElements();
            }
            parser.book.addChapter(parser.currentParagraph);
            parser.text.setLength(0);
            parser.currentParagraph = null;
        }

        // If the flush ran, currentParagraph is null and a new block is made here; otherwise any
        // open block is reused and set to type 0.
        if (parser.currentParagraph == null) {
            parser.currentParagraph = new TextBlock(null);
        }
        parser.currentParagraph.setType((byte) 0);
    }

    @Override
    protected void endTag(HtmlParser parser) {
        // Clearing textStarted and pageBreak at close means they do not carry into text after the
        // div, even while an outer div is still open.
        parser.textStarted = false;
        parser.pageBreak = false;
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

            if (parser.hasPendingIds) {
                parser.hasPendingIds = false;
                parser.currentParagraph.addComments(parser.pendingStarts, parser.pendingNames);
                parser.pendingStarts.removeAllElements();
                parser.pendingNames.removeAllElements();
            }
            parser.book.addChapter(parser.currentParagraph);
            parser.text.setLength(0);
            parser.currentParagraph = null;
        }
        savedStyle = null;
    }
}
