package com.netease.comic.imageload;

/**
 * Callback interface for delivering errors.
 */
public interface ErrorListener {
    /** Called when an error is delivered. */
    public void onError(LoadError error);
}
