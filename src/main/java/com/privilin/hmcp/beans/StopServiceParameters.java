package com.privilin.hmcp.beans;

/**
 * Data of the stop request (action 202).
 */
public class StopServiceParameters implements IParameter {
    public String cloudId;
}
