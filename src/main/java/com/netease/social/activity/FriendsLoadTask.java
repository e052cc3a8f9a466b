package com.netease.social.activity;

public class FriendsLoadTask {
}
