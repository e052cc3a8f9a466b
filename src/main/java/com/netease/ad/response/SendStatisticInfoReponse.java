package com.netease.ad.response;

/**
 * Answer of sending counted events: the key they were sent under.
 */
public class SendStatisticInfoReponse extends AdResponse {

    private final String sendKey;

    public SendStatisticInfoReponse(int result, String sendKey) {
        super(result);
        this.sendKey = sendKey;
    }

    public String getSendKey() {
        return sendKey;
    }
}
