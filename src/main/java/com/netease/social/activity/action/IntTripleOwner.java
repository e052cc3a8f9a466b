package com.netease.social.activity.action;

public interface IntTripleOwner {
}
