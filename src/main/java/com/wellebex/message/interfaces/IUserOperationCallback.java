/*
 * Callback that hands back the user fields from a login, register or update reply, as key-value
 * strings.
 */
package com.wellebex.message.interfaces;

import java.util.HashMap;

/**
 * Receives the user record the server answered to a login, register or update (null when there
 * is none).
 */
public interface IUserOperationCallback {
    void onResponse(HashMap<String, String> rspMsg, IH5Session session);
}
