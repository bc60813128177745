/*
 * Carries one row between NetworksCountlyStore and its callers. The public constructor plus
 * setEvent build a new record for insert, leaving id at 0. The protected three-argument
 * constructor rebuilds a row read from the database.
 */
package com.dorvalia.countly;

/**
 * One stored record: the time it was made and its event JSON. id is the store's row id, set when
 * the record is read back for sending.
 */
public class StoreEntity {
    private long id;
    private long time;
    private String event;

    public StoreEntity(long time) {
        this.time = time;
    }

    protected StoreEntity(long id, long time, String event) {
        this.id = id;
        this.time = time;
        this.event = event;
    }

    public long getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }
}
