/*
 * Lays pages out in reverse order when INVERSE is set, while callers keep using their own page
 * indices and their own meaning of START and END. setAdapter wraps the caller's adapter in a
 * ReversedViewPagerAdapter, so internal index i reads the caller's page count-1-i. Every index
 * passed in or returned here goes through the same count-1-i formula, which undoes the wrapper's
 * mapping. SnapPosition values and the start/end queries are swapped the same way, and the
 * page-change listener is wrapped so that selected positions are mapped back. setRTL must run
 * before setAdapter, because the wrapper copies the flag when it is built.
 */
package jp.co.welvimex.android.epubviewer.libs.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager WARNING: 
 * All 'start' and 'end' is reversed with the flag: INVERSE.
 */
public class HorizontalViewPager extends AbsViewPager {

    /**
     * Starts true, so pages are reversed unless setRTL(false) is called before an adapter is set.
     */
    private boolean INVERSE = true;

    public HorizontalViewPager(Context context) {
        super(context, false);
    }

    public HorizontalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs, false);
    }

    /**
     * Throws once an adapter is set, because the existing ReversedViewPagerAdapter already holds
     * the old flag and changing only this field would make the two mappings disagree.
     */
    public void setRTL(boolean rtl) {
        if (getAdapter() != null) {
            throw new IllegalStateException("setRTL() cannot be called if adapter is not null");
        }

        INVERSE = rtl;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAdapter(ViewPagerAdapter adapter) {
        if (adapter == null) {
            super.setAdapter(null);
        } else {
            // The wrapper takes the flag as it is now; a null adapter is passed on unwrapped.
            super.setAdapter(new ReversedViewPagerAdapter(adapter, INVERSE));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCurrentPage(int p) {
        super.setCurrentPage(convertedPosition(p));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCurrentPage(int p, boolean immediate) {
        super.setCurrentPage(convertedPosition(p), immediate);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCurrentPage() {
        return convertedPosition(super.getCurrentPage());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getViewAt(int position) {
        return super.getViewAt(convertedPosition(position));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        super.setOnPageChangeListener(listener == null ? null : new ReversedPageChangeListener(this, listener));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SnapPosition getPositionInPage() {
        return convertedPosition(super.getPositionInPage());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void snapToPosition(SnapPosition position) {
        super.snapToPosition(convertedPosition(position));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void snapToCenterOf(SnapPosition position) {
        super.snapToCenterOf(convertedPosition(position));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSnappedToStart() {
        return INVERSE ? super.isSnappedToEnd() : super.isSnappedToStart();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSnappedToEnd() {
        return INVERSE ? super.isSnappedToStart() : super.isSnappedToEnd();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isOnlyStartHalfAreaIsShown() {
        return INVERSE ? super.isOnlyEndHalfAreaIsShown() : super.isOnlyStartHalfAreaIsShown();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isOnlyEndHalfAreaIsShown() {
        return INVERSE ? super.isOnlyStartHalfAreaIsShown() : super.isOnlyEndHalfAreaIsShown();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLastSnapPosition(SnapPosition lastSnapPosition) {
        super.setLastSnapPosition(convertedPosition(lastSnapPosition));
    }

    /**
     * Maps between caller and internal indices; the mapping is its own inverse, so it serves both
     * directions. With 5 pages, 0 maps to 4 and 4 maps to 0. It reads the count from the current
     * adapter, so an adapter must be set.
     */
    int convertedPosition(int position) {
        return INVERSE ? (getAdapter().getCount() - position - 1) : position;
    }

    /**
     * null passes through unchanged; any value other than START or END raises
     * IllegalArgumentException.
     */
    private SnapPosition convertedPosition(SnapPosition position) {
        if (position == null) {
            return null;
        } else if (position == SnapPosition.START) {
            return INVERSE ? SnapPosition.END : SnapPosition.START;
        } else if (position == SnapPosition.END) {
            return INVERSE ? SnapPosition.START : SnapPosition.END;
        }

        throw new IllegalArgumentException();
    }
}
