package com.netease.service.mblog.sina;

public class MBlogAccountManager {
}
