/*
 * Handles style elements. On start it flushes any gathered body text into a kind 0 paragraph with
 * the current style, so that text is kept apart from the CSS. On end, the text gathered inside the
 * element is added as rules to the chapter's left table, which computeStyle consults before the
 * right one.
 */
package com.netease.pris.book.formats.html;

import com.netease.pris.book.core.xml.XmlAttributes;
import com.netease.pris.book.formats.html2.DayNightStyle;
import com.netease.pris.book.model.Paragraph;

/**
 * 样式表处理方式，解析标签后直接存入chapter的  metric的值
 *
 */
public class StyleHandler extends ElementHandler {

    @Override
    protected void onStart(HtmlBookParser parser, XmlAttributes atts, String name) {
        if (parser.textBuffer.length() > 0) {
            if (parser.paragraph == null) {
                parser.paragraph = new Paragraph(null);
                parser.paragraph.setKind((byte) 0);
            }

            DayNightStyle style = parser.currentElement();
            parser.paragraph.appendText(parser.textBuffer.toString()
                .replaceAll("(\n|\t)", ""), // 去掉段落无效换行
                style != null ? style.getPrimaryStyle() : null,
                style != null ? style.getSecondaryStyle() : null);
            // Text that produced no characters is dropped instead of being added as an empty
            // paragraph.
            if (parser.paragraph.getCharCountTotal() > 0) {
                parser.document.addParagraph(parser.paragraph);
            }
            parser.textBuffer.setLength(0);
            parser.paragraph = null;
        }
    }

    @Override
    protected void onEnd(HtmlBookParser parser) {
        if (parser.textBuffer.length() > 0) {
        	//存入chapter的metrics
            parser.document.getLeftMetrics().addRules(parser.textBuffer.toString());
            parser.textBuffer.setLength(0);
        }

    }

}
