package com.netease.pris.advert;

public class AdManager {
}
