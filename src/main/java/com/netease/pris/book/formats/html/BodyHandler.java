package com.netease.pris.book.formats.html;

import com.netease.pris.book.core.xml.Attributes2;

/**
 * inBody gates characters(), so text outside body is never collected.
 */
class BodyHandler extends ElementHandler {
    @Override
    protected void onStart(HtmlBookParser parser, Attributes2 atts, String name) {
        parser.inBody = true;
    }

    @Override
    protected void onEnd(HtmlBookParser parser) {
        parser.inBody = false;
    }
}
