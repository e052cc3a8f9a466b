package com.netease.comic.imageload;

/**
 * Holds either a result or an error. isSuccess checks only the error, so success(null) still
 * counts as success.
 */
public class Response2<T> {
    private final T result;
    public final LoadError error;

    /** Returns a successful response containing the parsed result. */
    public static <T> Response2<T> success(T result) {
        return new Response2<T>(result, null);
    }

    /**
     * Returns a failed response containing the given error.
     */
    public static <T> Response2<T> failure(LoadError error) {
        return new Response2<T>(null, error);
    }

    /**
     * Private so that instances come only from success() or failure().
     */
    private Response2(T decode, LoadError error) {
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
