package com.dorsalia.timelinedemo;

/**
 * One effect range painted on the timeline: its start and end in song milliseconds (for the
 * mixer), the same two points in timeline columns (for drawing), the index of its colour in the
 * colour list and the number of the effect sound.
 */
public class Points {
    private long startpoint;
    private long endpoint;
    private int startPointTimeline;
    private int endpointTimeline;
    private int color;
    int effectNo;

    public long getStartpoint() {
        return startpoint;
    }

    public void setStartpoint(long startpoint) {
        this.startpoint = startpoint;
    }

    public long getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(long endpoint) {
        this.endpoint = endpoint;
    }

    public int getStartPointTimeline() {
        return startPointTimeline;
    }

    public void setStartPointTimeline(int startPointTimeline) {
        this.startPointTimeline = startPointTimeline;
    }

    public int getEndpointTimeline() {
        return endpointTimeline;
    }

    public void setEndpointTimeline(int endpointTimeline) {
        this.endpointTimeline = endpointTimeline;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getEffectNo() {
        return effectNo;
    }

    public void setEffectNo(int effectNo) {
        this.effectNo = effectNo;
    }
}
