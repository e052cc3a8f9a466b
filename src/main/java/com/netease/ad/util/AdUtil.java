package com.netease.ad.util;

public class AdUtil {
}
