package com.netease.service.task.request;

import com.netease.framework.http.PrisRequest;
import com.netease.pris.config.PrisConfig;
import com.netease.service.task.ProtocolRequest;
import com.netease.util.UrlEncoder;

/**
 * Asks the font service about one font by its id; the atom answer is parsed into a FeedResponse
 * by the stream parser.
 */
public class AppFontTask extends ProtocolRequest {

    private final String fontId;

    private AppFontTask(String fontId) {
        super(0);
        this.fontId = fontId;
    }

    public static AppFontTask create(String fontId) {
        return new AppFontTask(fontId);
    }

    @Override
    public void execute() {
        String url = PrisConfig.getFontUrl();
        url += (url.indexOf('?') < 0 ? "?" : "&") + "id=" + UrlEncoder.encode(fontId);
        sendRequest(new PrisRequest(url));
    }
}
