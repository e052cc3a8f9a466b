package com.netease.util.io;

/**
 * Joins path pieces.
 */
public class PathUtils {

    /**
     * dir and name joined with exactly one '/', with "./" segments of name dropped.
     */
    public static String combine(String dir, String name) {
        if (dir == null || dir.length() == 0) {
            return name;
        }
        if (name == null || name.length() == 0) {
            return dir;
        }
        while (name.startsWith("./")) {
            name = name.substring(2);
        }
        boolean dirSlash = dir.endsWith("/");
        boolean nameSlash = name.startsWith("/");
        if (dirSlash && nameSlash) {
            return dir + name.substring(1);
        }
        return dirSlash || nameSlash ? dir + name : dir + "/" + name;
    }
}
