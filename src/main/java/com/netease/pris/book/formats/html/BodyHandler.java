/*
 * Marks entry to and exit from the body, which decides when characters may start gathering text.
 */
package com.netease.pris.book.formats.html;

import com.netease.pris.book.core.xml.XmlAttributes;

class BodyHandler extends ElementHandler {
    @Override
    protected void onStart(HtmlBookParser parser, XmlAttributes atts, String name) {
        parser.inBody = true;
    }

    @Override
    protected void onEnd(HtmlBookParser parser) {
        parser.inBody = false;
    }
}
