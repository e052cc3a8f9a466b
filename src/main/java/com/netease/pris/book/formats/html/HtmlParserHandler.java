/*
 * Base for HtmlParser tag handlers: subclasses react to a tag's start and end, and buildStyle
 * gives them a TextStyle for the element. The style starts from the inline style attribute, or
 * from a default for the tag id. It then merges matching rules from the book's left and right
 * regions in a fixed order: id selector, tag.class, .class, then the bare tag.
 */
package com.netease.pris.book.formats.html;

import com.netease.pris.book.core.xml.XmlAttributes;
import com.netease.pris.book.formats.html2.HtmlTags;
import com.netease.pris.book.formats.html2.TextStyle;

public abstract class HtmlParserHandler
{
    /**
     * Called with the raw tag name as it appears in the document, although HtmlParser looks
     * handlers up by the lowercase name.
     */
    protected abstract void startTag(HtmlParser parser, XmlAttributes attributes, String tag);

    /**
     * Receives no attributes, so anything needed at close must be kept by the handler from
     * startTag.
     */
    protected abstract void endTag(HtmlParser parser);


    public TextStyle buildStyle(HtmlParser parser, XmlAttributes attributes, String tag) {
        TextStyle style = null;

        byte currentTag = HtmlTags.tagId(tag);
        String inline = attributes.getValue("style");
        if (inline != null) {
            style = TextStyle.parse(inline, currentTag);
        }

        // If parsing the inline style returns null, the default style for the tag id is used
        // instead.
        if (style == null) {
            style = new TextStyle(currentTag);
        }

        // Each merge returns a new current, so each later selector is merged onto the result of
        // the earlier ones; which side wins a conflict is up to TextStyle.merge.
        TextStyle current = style;
        String id = attributes.getValue("id");
        if (id != null) {
            // For id="n1" the selector looked up is "#n1", first in the left region, then in the
            // right.
            String sId = "#" + id;
            TextStyle id1 = parser.book.getLeftRegion().getStyle(sId);
            if (id1 != null) {
                current = TextStyle.merge(current, id1);
            }

            TextStyle id2 = parser.book.getRightRegion().getStyle(sId);
            if (id2 != null) {
                current = TextStyle.merge(current, id2);
            }
        }

        String className = attributes.getValue("class");
        // The class attribute is used whole, so class="a b" on a p looks up "p.a b" and ".a b",
        // not each class separately.
        if (className != null) {
            String css;

            // 如 p.note{color:#000000}
            css = tag + "." + className;
            TextStyle class1 = parser.book.getLeftRegion().getStyle(css);
            if (class1 != null) {
                current = TextStyle.merge(current, class1);
            }

            class1 = parser.book.getRightRegion().getStyle(css);
            if (class1 != null) {
                current = TextStyle.merge(current, class1);
            }

            // 如 .note{color:#000000}
            css = "." + className;
            class1 = parser.book.getLeftRegion().getStyle(css);
            if (class1 != null) {
                current = TextStyle.merge(current, class1);
            }

            class1 = parser.book.getRightRegion().getStyle(css);
            if (class1 != null) {
                current = TextStyle.merge(current, class1);
            }
        }

        // 如 p{color:#000000}
        TextStyle style1 = parser.book.getLeftRegion().getStyle(tag);
        if (style1 != null) {
            current = TextStyle.merge(current, style1);
        }

        style1 = parser.book.getRightRegion().getStyle(tag);
        if (style1 != null) {
            current = TextStyle.merge(current, style1);
        }

        return current;
    }
}
