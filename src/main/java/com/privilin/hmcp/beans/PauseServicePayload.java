package com.privilin.hmcp.beans;

/**
 * Payload of "the service is about to pause": when.
 */
public class PauseServicePayload {
    public int operation;
    public Data data;

    public static class Data {
        public String timeStr;
    }
}
