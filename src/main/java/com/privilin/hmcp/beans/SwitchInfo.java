package com.privilin.hmcp.beans;

/**
 * One feature switch of the configuration.
 */
public class SwitchInfo {
    public String name;
    public String enable;
}
