package com.netease.ad.response;

public class SendStatisticInfoReponse {
}
