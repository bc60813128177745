/*
 * Holds the three settings passed to the constructor and has no setters. Getters exist for network
 * and for timeInterval, which is in seconds; the service reads settings under those names from
 * SharedPreferences.
 */
package com.dorvalia.countly;

/**
 * When NetworksCountlyService sends: on which networks, every how many seconds, and for how long
 * in the app's life.
 */
public class SendingStrategy {
    private NetworksCountly.SendingStrategyEnum network;
    private int timeInterval; // 秒
    private NetworksCountly.SendingStrategyEnum lifeStrategy;

    public SendingStrategy(NetworksCountly.SendingStrategyEnum network, int timeInterval,
                           NetworksCountly.SendingStrategyEnum lifeStrategy) {
        this.network = network;
        this.timeInterval = timeInterval;
        this.lifeStrategy = lifeStrategy;
    }

    public NetworksCountly.SendingStrategyEnum getNetwork() {
        return network;
    }

    public int getTimeInterval() {
        return timeInterval;
    }
}
