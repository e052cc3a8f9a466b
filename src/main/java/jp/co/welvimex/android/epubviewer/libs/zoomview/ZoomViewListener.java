/*
 * Two callbacks, one for a scale set to minimum, one for expanded.
 */
package jp.co.welvimex.android.epubviewer.libs.zoomview;

public interface ZoomViewListener {
    public void onScaleSetMinimum();

    public void onScaleSetExpanded();
}
