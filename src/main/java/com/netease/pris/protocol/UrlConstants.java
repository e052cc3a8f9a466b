/*
 * Holds the HTTP protocol versions and the base, page and share URLs used when building requests.
 * The string fields are not final, so they can be reassigned at run time; EASYREAD_URL prefixes
 * relative search templates and SHARE_URL_FORMAT takes a book id in its %1$s slot.
 */
package com.netease.pris.protocol;

import org.apache.http.HttpVersion;
import org.apache.http.ProtocolVersion;

public class UrlConstants {

    public static final ProtocolVersion VERSION_1_0 = HttpVersion.HTTP_1_0;
    public static final ProtocolVersion VERSION_1_1 = HttpVersion.HTTP_1_1;
    public static String EASYREAD_URL = "http://reader.example";
    public static String EASYREAD_HTTPS_URL = "https://reader.example";
    public static String YUEDU_URL = "http://books.example";
    public static String DAILY_SIGN_URL = "http://m.books.example/dailysign.do?platform=1&internal=true";
    public static String FEEDBACK_URL = "http://m.books.example/feedback.do?internal=true";
    public static String HONGBAO_URL = "http://m.books.example/grant/hongbao.do?internal=true&platform=1";
    public static String EXCHANGE_URL = "http://m.books.example/grant/exchange.do?internal=true&platform=1";
    public static String SHARE_URL_FORMAT = "http://m.books.example/together/share/source/%1$s.do?type=1&utm_campaign=sharepresent&utm_source=sns&utm_medium=o";
}
