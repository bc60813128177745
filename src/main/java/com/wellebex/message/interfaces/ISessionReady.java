/*
 * Callback that reports whether a session is ready, with an error code.
 */
package com.wellebex.message.interfaces;

/**
 * Told when a session is ready for business messages, or why it is not.
 */
public interface ISessionReady {
    void onReady(IH5Session.SessionErrors evt, IH5Session theSession);
}
