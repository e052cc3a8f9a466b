/*
 * Contract for storing one boolean setting under a key, with a boolean result.
 */
package com.netease.common.prefs;

public interface SettingsStore {
    boolean setBoolean(String key, boolean value);
}
