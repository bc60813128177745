/*
 * Callback through which a session delivers replies, time-outs, errors and server pushes, each
 * with a result code.
 */
package com.wellebex.message.interfaces;

import com.wellebex.message.HsCommMessage;

/**
 * Receives the reply to a sent message, or a pushed message. The message is never null: on a
 * failure it is an empty reply whose fields read as absent.
 */
public interface INetworkResponse {
    void handleMessage(IH5Session.MessageErrors result, HsCommMessage output);
}
