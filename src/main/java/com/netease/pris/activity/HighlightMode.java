/*
 * Names three highlight modes: DEFAULT, HIGHLIGHT and INHIBIT.
 */
package com.netease.pris.activity;

enum HighlightMode {
    DEFAULT,
    HIGHLIGHT,
    INHIBIT
}
