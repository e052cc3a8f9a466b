package com.privilin.hmcp.beans;

/**
 * Payload of the queue messages of the access socket: place in the queue and the time to wait.
 */
public class CommonPayload {
    public int operation;
    public Data data;

    public static class Data {
        public int index;
        public String timeStr;
    }
}
