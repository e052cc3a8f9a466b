/*
 * Sorts AdItem objects by getAdLoc in ascending order; for example, locations 3, 1, 2 sort to 1,
 * 2, 3.
 */
package com.netease.pris.a;

import com.netease.ad.document.AdItem;

import java.util.Comparator;

final class AdLocComparator implements Comparator {

	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(Object lhs, Object rhs) {
		// Because this is a raw Comparator, any element that is not an AdItem throws
		// ClassCastException here.
		return compareByAdLoc((AdItem)lhs, (AdItem)rhs);
	}
	
	public int compareByAdLoc(AdItem lhs, AdItem rhs) {
		Integer lhsLoc = new Integer(lhs.getAdLoc());
		Integer rhsLoc = new Integer(rhs.getAdLoc());
		return lhsLoc.compareTo(rhsLoc);
	}
}
