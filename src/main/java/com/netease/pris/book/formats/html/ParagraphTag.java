/*
 * Opens a kind-0 Paragraph on HtmlBookParser for each paragraph-like tag. On close it appends the
 * buffered text and adds the paragraph to the document when it has characters. At open it also
 * takes up the floating image that ImageTag parked in styleName and styles, and for p tags it
 * records a data-imgurl path as the paragraph's label.
 */
package com.netease.pris.book.formats.html;

import android.text.TextUtils;

import com.netease.pris.book.core.xml.XmlAttributes;
import com.netease.pris.book.core.filesystem.FileUtils;
import com.netease.pris.book.formats.html2.DayNightStyle;
import com.netease.pris.book.formats.url.UrlUtils;
import com.netease.pris.book.model.Paragraph;

class ParagraphTag extends ElementHandler
{

    @Override
    protected void onStart(HtmlBookParser parser, XmlAttributes attributes, String tag) {
        parser.inText = true;
        parser.paragraph = new Paragraph(null);
        String className = attributes.getValue("class");
        // The class custom-indent hides the paragraph through setVisible(false); containsClass
        // decides how the class list is matched.
        if (containsClass(className, "custom-indent")) {
            parser.paragraph.setVisible(false);
        }
        // The parked image is used only once: both fields are cleared so a later paragraph does
        // not pick it up again.
        if (parser.styleName != null && parser.styles != null) {
            parser.paragraph.setSourceName(parser.styleName);
            // styles[0] and styles[1] are the primary and secondary styles that ImageTag stored.
            parser.paragraph.setStyles(parser.styles[0], parser.styles[1]);
            parser.styleName = null;
            parser.styles = null;
        }

        DayNightStyle style = applyStyles(parser, attributes, tag);
        style.setLocked(true);
        parser.paragraph.setStartEndStyles(
                style.getPrimaryStyle(), style.getSecondaryStyle());
        parser.paragraph.setKind((byte) 0);
        // Only a literal p, in any case, goes on to read data-imgurl; other tags routed here stop
        // after the styles.
        if(!tag.equalsIgnoreCase("p")){
            return;
        }
        String tempSrc = attributes.getValue("data-imgurl");
        // TextUtils.isEmpty skips the attribute when it is missing or empty. The value is then
        // decoded and resolved against baseDir, just like an image src.
        if (!TextUtils.isEmpty(tempSrc)) {
            String decoded = UrlUtils.urlDecode(tempSrc);
            String path = FileUtils.resolvePath(parser.baseDir + decoded);
            parser.paragraph.setLabel(path);
        }
    }

    @Override
    protected void onEnd(HtmlBookParser parser) {
        if (parser.inText) {
            parser.inText = false;
            if (parser.textBuffer.length() > 0) {
                DayNightStyle style = parser.currentElement();
                String text = parser.textBuffer.toString().replaceAll("(\n|\t)", "");
                parser.paragraph.appendText(text,
                        (style != null) ? style.getPrimaryStyle() : null,
                        (style != null) ? style.getSecondaryStyle() : null);
                parser.textBuffer.setLength(0);
            }

            // Paragraphs without characters are not added to the document.
            if (parser.paragraph.getCharCountTotal() > 0) {
                parser.document.addParagraph(parser.paragraph);
            }
        }
    }
}
