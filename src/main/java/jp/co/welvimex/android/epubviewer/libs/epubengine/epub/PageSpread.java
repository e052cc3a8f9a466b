package jp.co.welvimex.android.epubviewer.libs.epubengine.epub;

/**
 * The side of a spread a spine item is placed on, from its itemref properties
 * (page-spread-left, page-spread-right, rendition:page-spread-center); NONE when none is given.
 */
public enum PageSpread {
    LEFT,
    RIGHT,
    CENTER,
    NONE;

    public static PageSpread parse(String properties) {
        if (properties != null) {
            for (String p : properties.trim().split("\\s+")) {
                if (p.endsWith("page-spread-left")) {
                    return LEFT;
                } else if (p.endsWith("page-spread-right")) {
                    return RIGHT;
                } else if (p.endsWith("page-spread-center")) {
                    return CENTER;
                }
            }
        }
        return NONE;
    }
}
