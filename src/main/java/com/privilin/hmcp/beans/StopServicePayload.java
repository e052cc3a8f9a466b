package com.privilin.hmcp.beans;

/**
 * Payload of "the service stops": when it ends.
 */
public class StopServicePayload {
    public int operation;
    public Data data;

    public static class Data {
        public String endTimeText;
    }
}
