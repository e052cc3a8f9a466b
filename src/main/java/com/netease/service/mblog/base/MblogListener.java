package com.netease.service.mblog.base;

public interface MblogListener {
}
