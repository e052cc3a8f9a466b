package com.netease.service.mblog.base;

public class BaseMblogTask {
}
