package com.netease.pris.atom.data;

/**
 * The news of the books on the shelf (results 2333, 2334), handed as it is to the listeners.
 */
public class BookNews {
}
