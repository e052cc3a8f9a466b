package com.privilin.hmcp.beans;

/**
 * One key/value setting of the configuration.
 */
public class CommonMeta {
    public String k;
    public String v;
}
