package com.netease.ad.tool;

public class Tools {
}
