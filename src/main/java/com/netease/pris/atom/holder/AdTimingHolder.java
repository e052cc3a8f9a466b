/*
 * Collects up to four AtomElement values through setters. Only the tertiary one is read back, as a
 * long time value.
 */
package com.netease.pris.atom.holder;

import com.netease.xml.AtomElement;

public class AdTimingHolder {
	AtomElement primary = null;
	AtomElement secondary = null;
	AtomElement tertiary = null;
	AtomElement quaternary = null;

    public void setPrimary(AtomElement el) {
        this.primary = el;
    }
    
    public void setSecondary(AtomElement secondary) {
        this.secondary = secondary;
    }

    public void setTertiary(AtomElement teriary) {
        this.tertiary = teriary;
    }
    
    public void setQuaternary(AtomElement quaternary) {
        this.quaternary = quaternary;
    }

    public boolean hasTertiary() {
        return tertiary != null;
    }

    public long getTertiaryTime() {
        // Returns 0 when no tertiary element is set. Otherwise it returns the element's long
        // value, passing 0L to getLongValue.
        return hasTertiary() ? tertiary.getLongValue(0L) : 0;
    }
}
