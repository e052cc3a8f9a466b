/*
 * String constants naming a book's source: none, subscribe or local.
 */
package com.netease.pris.book.manager;

public class BookSources {
	public static String SOURCE_NONE = "";
	public static String SOURCE_SUBSCRIBE = "subscribe";
	public static String SOURCE_LOCAL = "local";
}
