package com.netease.pris.book.formats.html;

import com.netease.pris.book.core.xml.XmlAttributes;

/**
 * Drops the text of a script element: what the parser gathered inside it is cut off at its end.
 */
public class ScriptTag extends HtmlParserHandler
{
    private int textLength;

    @Override
    protected void startTag(HtmlParser parser, XmlAttributes attributes, String tag) {
        textLength = parser.text.length();
    }

    @Override
    protected void endTag(HtmlParser parser) {
        if (parser.text.length() > textLength) {
            parser.text.setLength(textLength);
        }
    }
}
