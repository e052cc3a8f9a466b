/*
 * Process-wide mutable static settings: a protocol version string and an on/off flag that starts
 * false.
 */
package com.netease.pris;

/**
 * 全局静态配置.
 */
public class Config {
    public static String protocolVersion = "S1";

    public static boolean enabled = false;
}
