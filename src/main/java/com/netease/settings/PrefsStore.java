/*
 * Lookup of a string by store name and key, returning the default when it is absent.
 */
package com.netease.settings;

public abstract interface PrefsStore
{
    public abstract String getString(String name, String key, String defValue);
}
