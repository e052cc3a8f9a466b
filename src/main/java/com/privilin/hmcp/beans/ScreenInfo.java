package com.privilin.hmcp.beans;

/**
 * The device screen: density and "widthxheight".
 */
public class ScreenInfo {
    public String dpi;
    public String resolution;
}
