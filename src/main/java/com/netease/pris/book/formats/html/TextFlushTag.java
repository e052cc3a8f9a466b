/*
 * When the element opens, text gathered so far is flushed into a type-0 TextBlock and added to the
 * book as a chapter. When it closes, the text gathered inside the element goes to the book's left
 * region as style rules instead of becoming content. HtmlParser registers this handler for style.
 */
package com.netease.pris.book.formats.html;

import com.netease.pris.book.core.xml.XmlAttributes;
import com.netease.pris.book.model.TextBlock;

public class TextFlushTag extends HtmlParserHandler
{
    @Override
    protected void endTag(HtmlParser parser) {
        // Whether text inside the element is collected at all depends on HtmlParser.characters and
        // its textStarted flag.
        if (parser.text.length() > 0) {
            parser.book.getLeftRegion().addRules(parser.text.toString());
            parser.text.setLength(0);
        }
    }

    @Override
    protected void startTag(HtmlParser parser, XmlAttributes attributes, String tag) {
        // Like DivTag's flush, this one attaches pending comment positions once and clears the
        // buffer, so the stylesheet text starts from empty.
        if (parser.text.length() > 0) {
            if (parser.currentParagraph == null) {
                parser.currentParagraph = new TextBlock(null);
                parser.currentParagraph.setType((byte) 0);
            }

            parser.currentParagraph.setText(parser.text.toString().replaceAll("(\n|\t)", ""));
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
    }
}
