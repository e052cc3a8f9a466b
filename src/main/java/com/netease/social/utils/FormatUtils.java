package com.netease.social.utils;

import com.netease.pris.image.MsgCenterUri;

/**
 * Number formatting for the social pages: 10000 and below exactly, above that in 万.
 */
public class FormatUtils {

    public static String format(long count) {
        return MsgCenterUri.formatCount(count);
    }
}
