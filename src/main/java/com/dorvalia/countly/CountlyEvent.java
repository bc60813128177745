/*
 * Custom event with an id, a duration and a raw Map of extras; Gson writes that map as a JSON
 * object beside the base fields.
 */
package com.dorvalia.countly;

import java.util.Map;

/**
 * Custom event record. Its type is fixed to INCIDENT in the constructor.
 */
public class CountlyEvent extends CountlyBase {
    private String eventId;
    private long duration;
    private Map other;

    protected CountlyEvent() {
        setType(NetworksCountly.INCIDENT);
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setOther(Map other) {
        this.other = other;
    }
}
