package com.netease.pris.social.request;

public class ActionShareRequest {
}
