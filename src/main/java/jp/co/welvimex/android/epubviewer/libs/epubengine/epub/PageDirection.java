/*
 * Converts a direction string into one of three page directions.
 */
package jp.co.welvimex.android.epubviewer.libs.epubengine.epub;

public enum PageDirection {
    RTL,
    LTR,
    DEFAULT;

    public static PageDirection parse(String direction) {
        // Exact, case-sensitive match, so null, "RTL" or any other text gives DEFAULT.
        return "rtl".equals(direction) ? RTL
                : "ltr".equals(direction) ? LTR
                : DEFAULT;
    }
}
