package com.netease.pris.lofter;

public class LofterShare {
}
