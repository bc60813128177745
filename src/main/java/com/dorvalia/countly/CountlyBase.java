/*
 * Base of every analytics record: each subclass constructor fixes type through the protected
 * setType, callers fill in the shared fields, and getEvent serialises the finished object.
 */
package com.dorvalia.countly;

import com.google.gson.Gson;

/**
 * Fields every analytics record carries. getEvent() serialises the whole record, the fields of
 * the subclass included, as the JSON text that the store keeps and NetworksCountlyService uploads.
 */
public abstract class CountlyBase {
    private String type; // 事件类型
    private long time;
    private String deviceId;
    /**
     * Gson skips null fields by default, so starting at "" keeps userId in the JSON even when
     * setUserId was never called.
     */
    private String userId = "";
    private String sessionId;

    protected void setType(String type) {
        this.type = type;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getEvent() {
        return new Gson().toJson(this);
    }
}
