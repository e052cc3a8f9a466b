package com.privilin.hmcp.beans;

/**
 * One stream resolution the player may pick.
 */
public class ResolutionInfo {
    public String id;
    public String name;
    public String bitRate;
    public String peakBitRate;
    public String defaultChoice;
}
