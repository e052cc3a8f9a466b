/*
 * Holds one tracked event, built by DATracker and carried to the handler as a message object. Each
 * field is set in the constructor and read through a getter, with no setters.
 */
package com.netease.mobidroid;

import java.util.Map;

/**
 * 客户端跟踪事件
 * */
public final class Event {
    /**
     * Stored by reference as given, and may be null when a caller passes no attributes.
     */
    private Map attributes;
    private String category;
    private String eventId;
    private String label;
    private double latitude;
    private double longitude;
    /**
     * Holds the eventFlag that DATracker passes in.
     */
    private int value;
    /**
     * The exception-tracking helpers in DATracker set this to false; the other helpers there set
     * it to true.
     */
    private boolean immediate;

    public Event(String eventId, int value, double latitude, double longitude, String category, String label, Map attributes, boolean trackEventImmediate) {
        super();
        this.eventId = eventId;
        this.value = value;
        this.latitude = latitude;
        this.longitude = longitude;
        this.category = category;
        this.label = label;
        this.attributes = attributes;
        this.immediate = trackEventImmediate;
    }

    public final Map getAttributes() {
        return this.attributes;
    }

    public final String getLabel() {
        return this.label;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public final String getEventId() {
        return this.eventId;
    }

    public final int getValue() {
        return this.value;
    }

    public final String getCategory() {
        return this.category;
    }

    public final boolean isImmediate() {
        return this.immediate;
    }

}
