/*
 * Carries a failure message from a request to its ErrorListener.
 */
package com.netease.comic.imageload;

public class LoadError {

	public final String message;

	public LoadError(String message) {
		this.message = message;
	}

}
