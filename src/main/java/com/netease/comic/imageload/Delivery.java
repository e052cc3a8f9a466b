package com.netease.comic.imageload;

/**
 * Delivers responses and errors.
 */
public interface Delivery {
    /**
     * Delivers a parsed response for the given request.
     */
    public void postResponse(ComicImageRequest<?> request, ComicImageResponse<?> response);

    /**
     * Posts an error for the given request.
     */
    public void postError(ComicImageRequest<?> request, LoadError error);

}
