package com.netease.social.utils;

public class DateUtils {
}
