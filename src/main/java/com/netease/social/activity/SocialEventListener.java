package com.netease.social.activity;

public interface SocialEventListener {
}
