package com.netease.ad;

public class AdManager {
}
