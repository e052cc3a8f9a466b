/*
 * Three vertical placements: TOP, MIDDLE and BOTTOM, in that order.
 */
package jp.co.welvimex.android.epubviewer.libs.zoomview;

public enum VerticalAlign {
    TOP, MIDDLE, BOTTOM,
}
