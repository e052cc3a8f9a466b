/*
 * Applies one pinch step on the handler's thread, multiplying the controller's current scale by
 * the ratio at the owner's focus point as read when it runs.
 */
package com.netease.comic.zoom;

class ScaleRunnable implements Runnable {

	final float scale;
	final ScaleGestureHandler owner;

	ScaleRunnable(ScaleGestureHandler owner, float scale) {
		this.owner = owner;
		this.scale = scale;
	}

	@Override
	public void run() {
		owner.controller.scaleAt(owner.controller.getScale() * scale, owner.focusPoint.x, owner.focusPoint.y);
	}
}
