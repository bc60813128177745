/*
 * Holds a mutable host string and port number for one server; they stay null and 0 until the
 * setters run, and neither value is checked.
 */
package com.wellebex.message.net;

/**
 * A quote server's host and port.
 */
public class NetworkAddr {
    private String mServerIP;
    private int mServerPort;

    public String getServerIP() {
        return mServerIP;
    }

    public void setServerIP(String serverIP) {
        mServerIP = serverIP;
    }

    public int getServerPort() {
        return mServerPort;
    }

    public void setServerPort(int serverPort) {
        mServerPort = serverPort;
    }
}
