package com.netease.pris.fragments;

/**
 * 主界面终端支持刷新功能定义
 * 
 */
public interface Refreshable {
    /**
     * 刷新本节点数据
     */
    public void refresh();
}
