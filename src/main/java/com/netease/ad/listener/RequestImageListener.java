package com.netease.ad.listener;

public interface RequestImageListener {
}
