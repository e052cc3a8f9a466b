package com.netease.ad.document;

public class ImageResource {
}
