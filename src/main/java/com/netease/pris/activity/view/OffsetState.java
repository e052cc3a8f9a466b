/*
 * Two-valued marker for an offset: either not yet set, or zero.
 */
package com.netease.pris.activity.view;

public enum OffsetState {
	UNSET,
	ZERO
}
