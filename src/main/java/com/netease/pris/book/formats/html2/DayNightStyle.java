/*
 * Keeps a primary and a secondary TextStyle together with a lock flag. merge builds a child style
 * from a parent by copying the parent and merging new ornament styles over the parent's two
 * styles.
 */
package com.netease.pris.book.formats.html2;

public class DayNightStyle implements Cloneable {
    private TextStyle           primaryStyle;
    private TextStyle           secondaryStyle;

    private boolean             locked;

    public TextStyle getPrimaryStyle() {
        return this.primaryStyle;
    }

    public TextStyle getSecondaryStyle() {
        return this.secondaryStyle;
    }

    public void setPrimaryStyle(final TextStyle style) {
        primaryStyle = style;
    }

    public void setSecondaryStyle(final TextStyle style) {
        secondaryStyle = style;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void setLocked(final boolean locked) {
        this.locked = locked;
    }

    /**
     * With fewer than two ornament styles, the result is a plain copy of the parent, or an empty
     * instance when the parent is null. Index 0 feeds the primary style and index 1 the secondary
     * style.
     */
    public static DayNightStyle merge(final DayNightStyle parent, final TextStyle[] ornamentStyles) {
        DayNightStyle result = null;
        if (parent == null) {
            result = new DayNightStyle();
        } else {
            result = parent.copy();
        }

        if (ornamentStyles != null && ornamentStyles.length >= 2) {
            result.setPrimaryStyle(TextStyle.merge(ornamentStyles[0], parent != null ? parent.getPrimaryStyle() : null));
            result.setSecondaryStyle(TextStyle.merge(ornamentStyles[1],
                    parent != null ? parent.getSecondaryStyle() : null));
        }

        return result;
    }

    public DayNightStyle copy() {
        try {
            return (DayNightStyle) this.clone();
        } catch (Exception e) {
            // Falls back to an empty instance, losing both styles and the lock flag, when cloning
            // throws.
            return new DayNightStyle();
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        DayNightStyle obj = (DayNightStyle) super.clone();
        // super.clone already copied the lock flag; the styles are cloned here so that changing
        // the copy leaves the source untouched.
        if (this.primaryStyle != null) {
            obj.primaryStyle = (TextStyle) this.primaryStyle.clone();
        }
        if (this.secondaryStyle != null) {
            obj.secondaryStyle = (TextStyle) this.secondaryStyle.clone();
        }
        return obj;
    }
}
