/*
 * Records an annotation point for each start tag whose class is exactly "mark". It stores the
 * length of the text gathered so far, minus newlines and tabs, together with the trimmed title or
 * "". ParagraphHandler strips stored text the same way and attaches these points at its next
 * flush, so each offset matches a position in the stored block.
 */
package com.netease.pris.book.formats.html;

import com.netease.pris.book.core.xml.XmlAttributes;

public class MarkHandler extends HtmlParserHandler {

    @Override
    protected void endTag(HtmlParser parser) {
        return;

    }

    @Override
    protected void startTag(HtmlParser parser, XmlAttributes atts, String name) {
        String styleClass = atts.getValue("class");
        if (styleClass != null){
            if (styleClass.equals("mark")){ //判断class="mark"
                parser.hasPendingIds = true;
                String hint = atts.getValue("title");
                String text = parser.text.toString().replaceAll("(\n|\t)", ""); // 去掉段落无效换行
                parser.pendingStarts.add(text.length());
                
                if (hint == null){
                    hint = "";
                }else{
                    hint = hint.trim();
                }

                parser.pendingNames.add(hint);
            }
        }
    }

    
}
