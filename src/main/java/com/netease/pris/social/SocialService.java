package com.netease.pris.social;

public class SocialService {
}
