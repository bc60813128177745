/*
 * Callback for session start-up events, carrying a text detail and the session.
 */
package com.wellebex.message.interfaces;

import com.wellebex.message.net.SessionEvents;

/**
 * Receives the events of a session's start-up: template sync, login and connect failure.
 */
public interface IOnSessionEvent {
    void onEvent(SessionEvents evt, String info, IH5Session session);
}
