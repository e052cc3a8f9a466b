package com.netease.pris.book.bookmodel;

/**
 * A book file that cannot be read as its format says.
 */
public class BookFormatException extends Exception {

    public BookFormatException(String message) {
        super(message);
    }

    public BookFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
