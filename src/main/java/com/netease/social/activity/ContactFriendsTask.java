package com.netease.social.activity;

public class ContactFriendsTask {
}
