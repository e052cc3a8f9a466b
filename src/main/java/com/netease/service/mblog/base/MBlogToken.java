package com.netease.service.mblog.base;

/**
 * Keys the app ships for third-party platforms (consumer key and secret per account type), the
 * content DES key and the push RSA key. They are not part of this source, so each is a named
 * placeholder in the form the rest of the code uses ("YOUR_..."), and requests signed with them
 * are refused by the servers.
 */
public class MBlogToken {

    private static String platform(int type) {
        switch (type) {
            case 2:
                return "QQ";
            case 3:
                return "SINA";
            case 15:
                return "WEIXIN";
            case -1:
                return "YOUDAO_NOTE";
            case -3:
                return "YOUDAO_READER";
            default:
                return "TYPE" + type;
        }
    }

    public static String getTokenKey(int type) {
        return "YOUR_" + platform(type) + "_CONSUMER_KEY";
    }

    public static String getTokenSecret(int type) {
        return "YOUR_" + platform(type) + "_CONSUMER_SECRET";
    }

    public static String getTokenKeyOld(int type) {
        return "YOUR_" + platform(type) + "_OLD_CONSUMER_KEY";
    }

    public static String getTokenSecretOld(int type) {
        return "YOUR_" + platform(type) + "_OLD_CONSUMER_SECRET";
    }

    public static String getDesEncryptKey() {
        return "YOUR_DES_KEY";
    }

    public static String getRSAMod() {
        return "YOUR_RSA_MODULUS";
    }

    public static String getRSAExp() {
        return "YOUR_RSA_EXPONENT";
    }
}
