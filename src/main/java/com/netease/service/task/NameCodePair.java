/*
 * Holds a name with an integer code, both package-visible.
 */
package com.netease.service.task;

public class NameCodePair {

    int code;
    String name;

    public NameCodePair(String _name, int _code) {
        code = _code;
        name = _name;
    }
}
