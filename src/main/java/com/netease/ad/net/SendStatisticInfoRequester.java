package com.netease.ad.net;

import com.netease.ad.document.AdCounter;
import com.netease.ad.response.AdResponse;
import com.netease.ad.response.SendStatisticInfoReponse;

/**
 * Sends counted ad events under a key. The ad service is a stand-in: nothing is sent, and the
 * answer is a failed response, so AdCounter keeps the events.
 */
public class SendStatisticInfoRequester extends FBHttpRequester {

    private final String key;
    private final AdCounter.AdEvent[] events;

    public SendStatisticInfoRequester(String key, AdCounter.AdEvent[] events) {
        super(null);
        this.key = key;
        this.events = events;
    }

    public AdCounter.AdEvent[] getEvents() {
        return events;
    }

    @Override
    protected AdResponse createFailure() {
        return new SendStatisticInfoReponse(-1, key);
    }
}
