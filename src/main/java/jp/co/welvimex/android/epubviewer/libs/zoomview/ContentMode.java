package jp.co.welvimex.android.epubviewer.libs.zoomview;

/**
 * How the image is fitted into the view at the minimum scale.
 */
public enum ContentMode {
    ASPECT_FIT, ASPECT_FILL, WIDTH_FIT, HEIGHT_FIT, NONE,
}
