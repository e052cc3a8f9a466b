// Stand-in for android-Ultra-Pull-To-Refresh (an AAR): where the pulled header stands.
package in.srain.cube.views.ptr.indicator;

public class PtrIndicator {
    private int currentPos;
    private int headerHeight;
    private float ratioOfHeaderHeightToRefresh = 1.2f;

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
    }

    public int getCurrentPosY() {
        return currentPos;
    }

    public float getCurrentPercent() {
        return headerHeight == 0 ? 0 : currentPos * 1f / headerHeight;
    }

    public int getOffsetToRefresh() {
        return (int) (headerHeight * ratioOfHeaderHeightToRefresh);
    }

    public boolean isOverOffsetToRefresh() {
        return currentPos >= getOffsetToRefresh();
    }

    public boolean isInStartPosition() {
        return currentPos == 0;
    }
}
