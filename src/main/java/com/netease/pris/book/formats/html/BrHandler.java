/*
 * Turns each line break into its own empty paragraph of kind 41 added to the chapter. No style is
 * applied, and the closing tag does nothing.
 */
package com.netease.pris.book.formats.html;

import com.netease.pris.book.core.xml.XmlAttributes;
import com.netease.pris.book.model.Paragraph;

public class BrHandler extends ElementHandler {

    @Override
    protected void onStart(HtmlBookParser parser, XmlAttributes atts, String name) {
        Paragraph paragraph = new Paragraph(null);
        paragraph.setKind((byte) 41);
        parser.document.addParagraph(paragraph);
    }

    @Override
    protected void onEnd(HtmlBookParser parser) {

    }

}
