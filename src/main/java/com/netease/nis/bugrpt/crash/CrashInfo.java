package com.netease.nis.bugrpt.crash;

/**
 * One report: its text, the tag of the layer it came from and its type.
 */
public class CrashInfo {

    private final String log;
    private String tag;
    private String type;
    private final long time = System.currentTimeMillis();

    public CrashInfo(String log) {
        this.log = log;
    }

    public CrashInfo setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public CrashInfo setType(String type) {
        this.type = type;
        return this;
    }

    public String getLog() {
        return log;
    }

    public String getTag() {
        return tag;
    }

    public String getType() {
        return type;
    }

    public long getTime() {
        return time;
    }
}
