package com.netease.comic.imageload;

/**
 * Holds either a result or an error. isSuccess checks only the error, so success(null) still
 * counts as success.
 */
public class ComicImageResponse<T> {
    private final T result;
    public final LoadError error;

    /** Returns a successful response containing the parsed result. */
    public static <T> ComicImageResponse<T> success(T result) {
        return new ComicImageResponse<T>(result, null);
    }

    /**
     * Returns a failed response containing the given error.
     */
    public static <T> ComicImageResponse<T> failure(LoadError error) {
        return new ComicImageResponse<T>(null, error);
    }

    /**
     * Private so that instances come only from success() or failure().
     */
    private ComicImageResponse(T decode, LoadError error) {
        this.result = decode;
        this.error = error;
    }

    public T getResult()
    {
        return result;
    }

    /** Returns whether this response is considered successful. */
    public boolean isSuccess() {
        return error == null;
    }
}
