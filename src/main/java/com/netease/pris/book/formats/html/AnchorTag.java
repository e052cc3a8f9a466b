/*
 * Turns an anchor's href into a link on the HtmlParser's current text block, and its name
 * attribute into a note on that block. Nothing happens when no block is open. Hrefs with an
 * external scheme get type 37, and any other href gets type 15 with its target rewritten.
 */
package com.netease.pris.book.formats.html;

import com.netease.pris.book.core.xml.XmlAttributes;

class AnchorTag extends HtmlParserHandler
{
    @Override
    protected void startTag(HtmlParser parser, XmlAttributes attributes, String tag) {
        String text = attributes.getValue("href");
        if (text != null && text.length() > 0 && parser.currentParagraph != null) {
            int type;
            if (isExternalUrl(text)) {
                type = 37;
            } else {
                type = 15;
                int index = text.indexOf('#');
                // A leading '#' points inside this file, so "#note3" is stored as "note3". Any
                // other internal href gets the parser's baseDir in front, so "c2.html#s1" becomes
                // baseDir + "c2.html#s1".
                if (index == 0) {
                    text = text.substring(1);
                } else if (index > 0) {
                    text = parser.baseDir + text;
                } else {
                    text = parser.baseDir + text;
                }
            }

            parser.currentParagraph.setSubtitle(text);
            parser.currentParagraph.setType((byte) type);
        }

        // name is read even when href was missing or empty. An empty name is still stored, since
        // only null is skipped.
        text = attributes.getValue("name");
        if (text != null && parser.currentParagraph != null) {
            parser.currentParagraph.setNote(text);
        }
    }

    @Override
    protected void endTag(HtmlParser parser) {
    }

    private static boolean isExternalUrl(String uri) {
        return uri.startsWith("fbreader-action://") ||
                uri.startsWith("http://") ||
                uri.startsWith("https://") ||
                uri.startsWith("mailto:") ||
                uri.startsWith("ftp://");
    }
}
