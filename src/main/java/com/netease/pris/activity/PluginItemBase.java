/*
 * Holds the plugin manager activity that subclasses use for strings, resources and launches.
 */
package com.netease.pris.activity;

abstract class PluginItemBase {
    final PluginManagerActivity activity;

    PluginItemBase(PluginManagerActivity activity) {
        this.activity = activity;
    }
}
