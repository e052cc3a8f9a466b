package com.netease.service.mblog.oauth;

public class ShareTask {
}
