package com.netease.pris.advert;

public class AdReporter {
}
