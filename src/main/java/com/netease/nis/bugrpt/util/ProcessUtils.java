package com.netease.nis.bugrpt.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The name of the running process.
 */
public class ProcessUtils {

    /**
     * The process name from /proc/self/cmdline, or fallback when it can't be read.
     */
    public static String getProcessName(String fallback) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/self/cmdline"));
            String line = reader.readLine();
            if (line != null) {
                line = line.trim();
                int zero = line.indexOf('\0');
                if (zero >= 0) {
                    line = line.substring(0, zero);
                }
                if (line.length() > 0) {
                    return line;
                }
            }
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return fallback;
    }

    /**
     * Whether this is one of the app's ":name" sub-processes.
     */
    public static boolean isSubProcess(String fallback) {
        return getProcessName(fallback).contains(":");
    }
}
