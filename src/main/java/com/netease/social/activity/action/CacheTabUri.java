package com.netease.social.activity.action;

/**
 * Owner of the profile and title holders of a user page tab.
 */
public class CacheTabUri {
}
