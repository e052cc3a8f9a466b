package com.netease.social.activity.action;

public class CacheTabUri {
}
