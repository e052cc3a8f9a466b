/*
 * Turns an image-like element on HtmlBookParser into image content. The source comes from
 * attrName, with fallbackAttr as a backup, and is URL-decoded and resolved against baseDir. The
 * image is then either parked for the next paragraph, added inline to the open paragraph, or
 * emitted as a standalone kind-10 paragraph that carries alt text and full-screen flags.
 */
package com.netease.pris.book.formats.html;

import com.netease.pris.book.core.xml.XmlAttributes;
import com.netease.pris.book.core.filesystem.FileUtils;
import com.netease.pris.book.formats.html2.TextStyle;
import com.netease.pris.book.formats.html2.DayNightStyle;
import com.netease.pris.book.formats.url.UrlUtils;
import com.netease.pris.book.model.Paragraph;

class ImageTag extends ElementHandler
{
    /**
     * The primary attribute name and the fallback name, both passed to parser.getAttribute.
     */
    private final String attrName;
    private final String fallbackAttr;

    ImageTag(String attrName, String fallbackAttr) {
        this.attrName = attrName;
        this.fallbackAttr = fallbackAttr;
    }

    @Override
    protected void onStart(HtmlBookParser parser, XmlAttributes attributes, String tag) {
        String src = parser.getAttribute(attributes, this.attrName, this.fallbackAttr);
        if (src != null) {
            String decoded = UrlUtils.urlDecode(src);
            // Decoding happens before joining, so "img%201.png" resolves as baseDir + "img 1.png".
            String path = FileUtils.resolvePath(parser.baseDir + decoded);
            DayNightStyle style = applyStyles(parser, attributes, tag);
            // A floating image whose float type is not 4, found while a paragraph is open, is not
            // emitted here. Its path and styles are stored for ParagraphTag, which attaches them
            // to the next paragraph it opens.
            if (parser.paragraph != null && style != null) {
                TextStyle primary = style.getPrimaryStyle();
                // Floating image: kept for the next paragraph to pick up
                if (primary != null && primary.isFloating() && primary.getFloatType() != 4) {
                    parser.styleName = path;
                    parser.styles = new TextStyle[] {
                            primary, style.getSecondaryStyle()
                    };
                    return;
                }
            }
            String inlineStyle = attributes.getValue("style");
            String classValue = attributes.getValue("class");
            // With no inline style, no page break, and neither img-normal nor paragraph-img in the
            // class, the image goes inline into the open paragraph, or becomes its own kind-10
            // paragraph if none is open.
            if (inlineStyle == null && !parser.pageBreak &&
                    !containsClass(classValue, "img-normal") &&
                    !containsClass(classValue, "paragraph-img")) {
                if (parser.paragraph == null) {
                    Paragraph para = new Paragraph(null);
                    para.setCaption(path);
                    para.setKind((byte) 10);
                    parser.document.addParagraph(para);
                } else {
                    parser.paragraph.addImage(path,
                            style.getPrimaryStyle(),
                            style.getSecondaryStyle());
                }
            } else {
                // Any of those markers forces a standalone paragraph. Its anchor is the trimmed
                // alt text, or an empty anchor when alt is absent.
                Paragraph para = new Paragraph(null);
                para.setCaption(path);
                para.setKind((byte) 10);
                String alt = attributes.getValue("alt");
                if (alt == null) {
                    para.setAnchor("");
                } else {
                    para.setAnchor(alt.trim());
                }
                // A full-screen image gets both the heading and footer flags. Inside a page break
                // without that class, only the heading flag is set.
                boolean fullScreen = containsClass(classValue, "full-screen");
                if (parser.pageBreak || fullScreen) {
                    para.setHeading(true);
                    para.setFooter(fullScreen);
                }
                parser.document.addParagraph(para);
            }
        }
    }

    @Override
    protected void onEnd(HtmlBookParser parser) {
    }
}
