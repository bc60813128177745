/*
 * Five outcome values for session start-up, covering template sync, login and the connection
 * attempt.
 */
package com.wellebex.message.net;

/**
 * Session start-up events handed to IOnSessionEvent.
 */
public enum SessionEvents {
    TEMPLATE_SYNC_SUCCESS,
    TEMPLATE_SYNC_FAILED,
    LOGIN_SUCCESS,
    LOGIN_FAILED,
    CONNECTED_FAIL
}
