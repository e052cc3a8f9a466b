/*
 * Base for tag handlers. Subclasses react to start and end tags and may call applyStyles to build
 * a day and a night TextStyle for the element. Each style comes from the chapter's stylesheet
 * tables: the left one is filled from style elements and the right one from loaded files. The
 * result is merged with the enclosing element's style. The parser takes it with getResult straight
 * after onStart and pushes it on its element stack, so a stored result lives for one start tag
 * only.
 */
package com.netease.pris.book.formats.html;

import com.netease.pris.book.core.xml.XmlAttributes;
import com.netease.pris.book.formats.html2.HtmlTags;
import com.netease.pris.book.formats.html2.TextStyle;
import com.netease.pris.book.formats.html2.DayNightStyle;

public abstract class ElementHandler {
    protected abstract void onStart(HtmlBookParser parser, XmlAttributes atts, String name);
    protected abstract void onEnd(HtmlBookParser parser);
    /**
     * Holds the style from the latest applyStyles call until getResult clears it. Null means
     * onStart did not apply styles.
     */
    private DayNightStyle result;

    /**
     * Builds the day and night styles and merges them with the enclosing element's style. The
     * result is kept on this handler instance until getResult hands it over.
     */
    public DayNightStyle applyStyles(HtmlBookParser parser,XmlAttributes atts, String name) {
        TextStyle[] styles = new TextStyle[2];
        styles[0] = computeStyle(false, parser,atts, name); // day
        styles[1] = computeStyle(true, parser,atts, name); // night
        result = DayNightStyle.merge(parser.currentElement(), styles);
        return result;
    }
    
    /**
     * Builds one element's style in a fixed order: the inline style attribute (or a bare style for
     * the tag), then "#id" rules, then each class, then rules for the tag name. At each step the
     * left table is consulted before the right one. Only the class lookups differ between night
     * and day.
     */
    public TextStyle computeStyle(boolean isNightMode, HtmlBookParser parser, XmlAttributes atts,
            String name) {
        byte tag = HtmlTags.tagId(name);
        TextStyle style = null;
        String styleClass = null;
        String styleAttribute = atts.getValue("style");
        // 处理style属性
        if (styleAttribute != null) {
            style = TextStyle.parse(styleAttribute, tag);
        }

        if (style == null) {
            style = new TextStyle(tag);
        }

        // 处理id对应的样式,左右两个表中有的就合并
        String id = atts.getValue("id");
        if (id != null) {
            String t = "#" + id;
            TextStyle metric = parser.document.getLeftMetrics().getStyle(t);
            if (metric != null) {
                style = TextStyle.combine(style, metric);
            }
            metric = parser.document.getRightMetrics().getStyle(t);
            if (metric != null) {
                style = TextStyle.combine(style, metric);
            }

        }

        // 处理class属性，要解析class里的多个class
        String classAttr = atts.getValue("class");
        String[] cls = null;
        if (classAttr != null && classAttr.trim().length() > 0) {
            // Splits on single spaces. Empty pieces from doubled spaces are skipped below, and
            // classes are applied in the order written.
            cls = classAttr.split(" ");
        }
        if (cls != null) {
            for (int i = 0; i < cls.length; ++i) {
                if (cls[i].trim().length() == 0) {
                    continue;
                }
                styleClass = cls[i];
                style = applyClassStyle(
                    isNightMode,
                    parser,
                    style,
                    styleClass,
                    name
                );

            }
        }

        // The tag-name lookup uses the name as it appeared, not lowercased.
        TextStyle metric = parser.document.getLeftMetrics().getStyle(name);
        if (metric != null) {
            style = TextStyle.combine(style, metric);
        }

        metric = parser.document.getRightMetrics().getStyle(name);
        if (metric != null) {
            style = TextStyle.combine(style, metric);
        }

        return style;
    }

    /**
     * Looks up two selectors per class, tag-qualified first and then bare. In night mode, a class
     * whose name contains "color" uses ".nightMode" rules. For tag p and class red-color that
     * gives ".nightMode p.red-color" then ".nightMode .red-color"; in day mode it gives
     * "p.red-color" then ".red-color".
     */
    private TextStyle applyClassStyle(boolean isNightMode, HtmlBookParser parser, TextStyle style,
            String styleClass, String name) {
        TextStyle metric;
        String t;

        if (styleClass.indexOf("color") != -1 && isNightMode) {
            t = ".nightMode " + name + '.' + styleClass;
        }
        else {
            t = name + '.' + styleClass;
        }
        metric = parser.document.getLeftMetrics().getStyle(t);
        if (metric != null) {
            style = TextStyle.combine(style, metric);
        }
        metric = parser.document.getRightMetrics().getStyle(t);
        if (metric != null) {
            style = TextStyle.combine(style, metric);
        }

        if (styleClass.indexOf("color") != -1 && isNightMode) {
            t = ".nightMode ." + styleClass;
        }
        else {
            t = '.' + styleClass;
        }
        metric = parser.document.getLeftMetrics().getStyle(t);
        if (metric != null) {
            style = TextStyle.combine(style, metric);
        }

        // .yd-copyright 调换合并顺序
        metric = parser.document.getRightMetrics().getStyle(t);
        if (metric != null) {
        	if (t.equals(".yd-copyright")) {
        		style = TextStyle.combine(metric, style);
        	} else {
        		style = TextStyle.combine(style, metric);
        	}
            
        }
        return style;
    }

    /**
     * True only on an exact, case-sensitive match with one space-separated token. Null or blank
     * input gives false.
     */
    public boolean containsClass(String classNames, String className) {
        if (classNames == null) {
            return false;
        }
        if (classNames.trim().length() == 0) {
            return false;
        }
        boolean result = false;
        String[] splitArr = classNames.split(" ");
        for (int i = 0; i < splitArr.length; ++i) {
            String temp = splitArr[i];
            if (temp.equals(className)) {
                result = true;
                return result;
            }
        }

        return result;
    }

    /**
     * Returns the stored style and clears it. A handler shared by several tags, or reused for the
     * next element, therefore pushes null unless its onStart applied styles again.
     */
    public DayNightStyle getResult() {
        DayNightStyle style = result;
        result = null;
        return style;
    }
}
