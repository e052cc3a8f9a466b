package com.netease.comic.zoom;

public interface GestureCallback {
	public void onStart();
	public void onStop();
	public void onReset();
}
