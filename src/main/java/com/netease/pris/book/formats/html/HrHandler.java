package com.netease.pris.book.formats.html;

import com.netease.pris.book.core.xml.XmlAttributes;
import com.netease.pris.book.formats.html2.DayNightStyle;
import com.netease.pris.book.model.Paragraph;

public class HrHandler extends ElementHandler {

    @Override
    protected void onStart(HtmlBookParser parser, XmlAttributes atts, String name) {
        // The computed style is also what gets pushed for this element, and it sets the start and
        // end styles of the kind-39 paragraph.
        DayNightStyle style = applyStyles(parser, atts, name);

        Paragraph paragraph = new Paragraph(null);
        paragraph.setKind((byte) 39);
        if (style != null) {
            paragraph.setStartEndStyles(style.getPrimaryStyle(), style.getSecondaryStyle());
        }
        parser.document.addParagraph(paragraph);
    }

    @Override
    protected void onEnd(HtmlBookParser parser) {

    }

}
