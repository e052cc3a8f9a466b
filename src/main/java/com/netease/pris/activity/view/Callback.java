/*
 * A single no-argument action callback; implementers decide what onAction does.
 */
package com.netease.pris.activity.view;

public interface Callback {
	void onAction();
}
