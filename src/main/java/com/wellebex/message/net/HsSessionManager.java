/*
 * Factory that builds an HsH5Session and gives it its name, rejecting a null or empty name.
 */
package com.wellebex.message.net;

import com.wellebex.message.HsSessionException;
import com.wellebex.message.interfaces.IH5Session;

/**
 * Creates sessions; the name keys the session (ConnectionManager uses host_port).
 */
public class HsSessionManager {
    public static IH5Session createSession(String name) throws HsSessionException {
        if (name == null || name.isEmpty()) {
            throw new HsSessionException("session name is empty");
        }
        HsH5Session session = new HsH5Session();
        // Set directly within the package; the session uses it to name its timer thread.
        session.mSessionId = name;
        return session;
    }
}
