/*
 * On a failed page load, logs the error message and makes the placeholder visible again, undoing
 * what BitmapLoadCallback hides on success.
 */
package com.netease.comic.imageload;

import android.view.View;

import com.netease.Log.Logger;

class ErrorCallback implements ErrorListener {

	final ComicImageLoader loader;
	final View placeholder;

	ErrorCallback(ComicImageLoader loader, View placeholder) {
		this.loader = loader;
		this.placeholder = placeholder;
	}

	@Override
	public void onError(LoadError error) {
		Logger.debug("ComicImageLoader", "onErrorResponse : " + error.message);
		placeholder.setVisibility(View.VISIBLE);
	}
}
