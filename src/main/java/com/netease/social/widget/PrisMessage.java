package com.netease.social.widget;

public class PrisMessage {
}
