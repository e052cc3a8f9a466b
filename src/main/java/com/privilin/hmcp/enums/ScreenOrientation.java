package com.privilin.hmcp.enums;

/**
 * Orientation the game is played in.
 */
public enum ScreenOrientation {
    LANDSCAPE, PORTRAIT,
}
