package com.netease.pris.social;

public interface SocialListener {
}
