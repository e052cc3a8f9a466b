package com.netease.ad.webkit;

public class AdWebViewContent {
}
