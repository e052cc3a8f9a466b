/*
 * Turns an image element into a block of its own in the book. The URL comes from
 * parser.getAttribute with the attribute name and value given at construction; it is then
 * URL-decoded, prefixed with the parser's base directory and turned into a file path. Any text
 * gathered so far is first closed off as a text block, with its pending comment ids, so the image
 * block follows it in reading order. The handler keeps no state between elements and does nothing
 * at the end tag.
 */
package com.netease.pris.book.formats.html;

import com.netease.pris.book.core.xml.XmlAttributes;
import com.netease.pris.book.core.filesystem.FileUtils;
import com.netease.pris.book.formats.url.UrlUtils;
import com.netease.pris.book.model.TextBlock;

class HtmlParserImageTag extends HtmlParserHandler {
    private final String attrName;

    private final String attrValue;

    HtmlParserImageTag(String attrName, String attrValue) {
        this.attrName = attrName;
        this.attrValue = attrValue;
    }

    @Override
    protected void startTag(HtmlParser pHtmlParser2, XmlAttributes pAtts, String pName) {
        // When getAttribute yields null, the element adds nothing and any pending text stays where
        // it is.
        String _url = pHtmlParser2.getAttribute(pAtts, attrName, attrValue);
        if (_url != null) {
            _url = UrlUtils.urlDecode(_url);
            // Plain concatenation with no separator added, so baseDir "OEBPS/" and "a.png" give
            // "OEBPS/a.png".
            _url = pHtmlParser2.baseDir + _url;
            _url = FileUtils.toFilePath(_url);
            // flush pending text before the image block
            if (pHtmlParser2.text.length() > 0) {
                // Text can be pending with no open paragraph; a fresh block of type 0 is made to
                // hold it.
                if (pHtmlParser2.currentParagraph == null) {
                    pHtmlParser2.currentParagraph = new TextBlock(null);
                    pHtmlParser2.currentParagraph.setType((byte) 0);
                }

                // Newlines and tabs are removed, not turned into spaces, so "a\nb" becomes "ab".
                pHtmlParser2.currentParagraph.setText(pHtmlParser2.text.toString().replaceAll("(\n|\t)", ""));

                // Pending ids go to the text block before the image and are cleared so they are
                // not attached twice.
                if (pHtmlParser2.hasPendingIds) {
                    pHtmlParser2.hasPendingIds = false;

                    pHtmlParser2.currentParagraph.addComments(pHtmlParser2.pendingStarts, pHtmlParser2.pendingNames);
                    pHtmlParser2.pendingStarts.removeAllElements();
                    pHtmlParser2.pendingNames.removeAllElements();
                }
                pHtmlParser2.book.addChapter(pHtmlParser2.currentParagraph);

                pHtmlParser2.text.setLength(0);
                pHtmlParser2.currentParagraph = null;
            }
            // With no pending text, an already open paragraph is reused for the image, and its
            // title and type are overwritten.
            if (pHtmlParser2.currentParagraph == null) {
                pHtmlParser2.currentParagraph = new TextBlock(null);
            }
            pHtmlParser2.currentParagraph.setTitle(_url);
            pHtmlParser2.currentParagraph.setType((byte) 10);
            // Visibility is set only when pageBreak is on; otherwise TextBlock's own setting
            // stands.
            if (pHtmlParser2.pageBreak) {
                pHtmlParser2.currentParagraph.setVisible(true);
            }
            pHtmlParser2.book.addChapter(pHtmlParser2.currentParagraph);

            // Clearing the paragraph makes text after the image start a new block.
            pHtmlParser2.currentParagraph = null;
        }
    }

    @Override
    protected void endTag(HtmlParser pHtmlParser2) {

    }
}
