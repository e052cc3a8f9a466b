package com.netease.pris.book.manager;

/**
 * The listener the page factory keeps for page events. The factory holds one but calls nothing
 * on it yet.
 */
public interface PageCallback {
}
