package com.netease.pris.social.data;

public class PrivateMessageInfo {
}
