/*
 * Stand-in for Apache Cordova 3.x (org.apache.cordova), written from the calls the app makes:
 * the Cordova served today (10+) has another API. Not the original library.
 */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A status and a message (kept JSON-encoded) for a page callback. The status ordinal is what the
 * page receives, so the order of Status is part of the bridge.
 */
public class PluginResult {

    public enum Status {
        NO_RESULT("No result"),
        OK("OK"),
        CLASS_NOT_FOUND_EXCEPTION("Class not found"),
        ILLEGAL_ACCESS_EXCEPTION("Illegal access"),
        INSTANTIATION_EXCEPTION("Instantiation error"),
        MALFORMED_URL_EXCEPTION("Malformed url"),
        IO_EXCEPTION("IO error"),
        INVALID_ACTION("Invalid action"),
        JSON_EXCEPTION("JSON error"),
        ERROR("Error");

        private final String message;

        Status(String message) {
            this.message = message;
        }
    }

    private final int status;
    private final String encodedMessage;
    private boolean keepCallback = false;

    public PluginResult(Status status) {
        this(status, status.message);
    }

    public PluginResult(Status status, String message) {
        this.status = status.ordinal();
        this.encodedMessage = message == null ? "null" : JSONObject.quote(message);
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status.ordinal();
        this.encodedMessage = message == null ? "null" : message.toString();
    }

    public PluginResult(Status status, JSONArray message) {
        this.status = status.ordinal();
        this.encodedMessage = message == null ? "null" : message.toString();
    }

    public void setKeepCallback(boolean b) {
        this.keepCallback = b;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }

    public int getStatus() {
        return status;
    }

    /** The message as a JavaScript literal. */
    public String getMessage() {
        return encodedMessage;
    }
}
