/*
 * Single no-argument callback that signals completion.
 */
package com.netease.pris.activity.view;

public interface FinishListener2 {
	public abstract void onFinished();
}
