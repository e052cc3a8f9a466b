package com.netease.framework.http;

/**
 * A name/value pair of a request: a header or a query parameter.
 */
public class Param {

    private final String name;
    private final String value;

    public Param(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
