/*
 * Three horizontal placements: LEFT, CENTER and RIGHT, in that order.
 */
package jp.co.welvimex.android.epubviewer.libs.zoomview;

public enum HorizontalAlign {
    LEFT, CENTER, RIGHT,
}
