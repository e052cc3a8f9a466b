package com.netease.ad;

public class AdInfo {
}
