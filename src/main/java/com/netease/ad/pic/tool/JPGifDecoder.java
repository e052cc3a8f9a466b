package com.netease.ad.pic.tool;

public class JPGifDecoder {
}
