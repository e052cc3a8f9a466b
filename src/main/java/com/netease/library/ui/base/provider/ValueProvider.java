package com.netease.library.ui.base.provider;

/**
 * An item that tells which kind of row shows it.
 */
public interface ValueProvider {

    int getValue();
}
