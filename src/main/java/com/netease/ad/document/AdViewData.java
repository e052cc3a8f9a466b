package com.netease.ad.document;

public class AdViewData {
}
