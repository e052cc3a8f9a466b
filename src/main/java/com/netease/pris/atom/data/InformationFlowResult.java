package com.netease.pris.atom.data;

/**
 * The counts of an information flow refresh: articles the flow holds in all, articles that came
 * back, and how many of those are new.
 */
public class InformationFlowResult {

    private int totalCount;

    private int backCount;

    private int newCount;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getBackCount() {
        return backCount;
    }

    public void setBackCount(int backCount) {
        this.backCount = backCount;
    }

    public int getNewCount() {
        return newCount;
    }

    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }
}
