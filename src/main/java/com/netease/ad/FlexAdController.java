package com.netease.ad;

public class FlexAdController {
}
