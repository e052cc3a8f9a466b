/*
 * Callback with one method, run when a task completes.
 */
package com.netease.comic.zoom;

public interface OnCompleteListener{
	void onComplete();
}
