/*
 * One row of an account list whose public fields the adapter reads directly. compareTo ranks rows
 * by status: bound 0, expired 1, anything else 2. Sorting therefore puts bound accounts first. The
 * argument must be an AccountItem, or the cast throws ClassCastException.
 */
package com.netease.pris.activity.adapter;

import com.netease.service.mblog.base.BindStatus;

public class AccountItem implements Comparable {
	public long id;

	public int type;

	public String name;

	public String avatarUrl;

	public String uid;

	public BindStatus status = BindStatus.STATUS_UNBOUND;

	public boolean selected = false;

	@Override
	public int compareTo(Object other) {
		return compareStatus((AccountItem) other);
	}

	public int compareStatus(AccountItem other) {
		final int rank = statusRank();
		final int otherRank = other.statusRank();
		return rank > otherRank ? 1 : rank < otherRank ? -1 : 0;
	}

	private int statusRank() {
		int ret;
		switch (status) {
		case STATUS_BOUND:
			ret = 0;
			break;
		case STATUS_EXPIRED:
			ret = 1;
			break;
		default:
			ret = 2;
		}
		return ret;
	}
}
