package com.netease.pris.cache;

public class CursorUtils {
}
