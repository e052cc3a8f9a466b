/*
 * Display mode passed to the group adapter: management or ordinary.
 */
package com.netease.pris.activity.view;

public enum BookGroupMode {
    Manager,
    Common;
}
