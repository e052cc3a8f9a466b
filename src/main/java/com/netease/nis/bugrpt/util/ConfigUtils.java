package com.netease.nis.bugrpt.util;

/**
 * Reporter settings.
 */
public class ConfigUtils {

    /** Where reports are posted (placeholder host; the real one is not known). */
    public static final String REPORT_URL = "https://bugrpt.example/client/upload";

    /**
     * How long a blocking report may take, in ms.
     */
    public static long getTimeout() {
        return 5000L;
    }
}
