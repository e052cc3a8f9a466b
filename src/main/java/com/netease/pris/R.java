package com.netease.pris;

/**
 * 自动生成生成的常量与资源id的类.
 * 
 */
public final class R {
}
