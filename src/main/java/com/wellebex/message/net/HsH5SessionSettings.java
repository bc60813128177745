/*
 * Holds one session's tunable values and server address list, read by HsH5SessionBase for
 * time-outs, queue limit, heartbeat, template location and address choice.
 */
package com.wellebex.message.net;

import com.wellebex.message.interfaces.IH5SessionSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of one session. The heartbeat interval is set by the login reply.
 */
public class HsH5SessionSettings implements IH5SessionSettings {
    /**
     * Request time-out in milliseconds, checked on each 500 ms timer tick.
     */
    private int mTimeout = 10 * 1000;
    /**
     * Idle time in milliseconds before a heartbeat frame is sent.
     */
    private int mHeartbeatTime = 30 * 1000;
    /**
     * The most requests with a callback that may wait for replies at once; further requests get
     * MSG_QUEUE_FULL.
     */
    private int mQueueSize = 100;
    private int mDefaultNetworkAddr;
    /**
     * The session indexes into this list with mCurrentNetworkAddressIndex.
     */
    private List<NetworkAddr> mNetworkAddrList = new ArrayList<NetworkAddr>();
    /**
     * Prefixed directly to the template file name; when empty, the file is looked up relative to
     * the working directory.
     */
    private String mTemplatePath = "";
    private String mClientType;
    private String mAppVersion;
    private String mAppKey;
    private String mAppSecret;

    @Override
    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    @Override
    public int getTimeout() {
        return mTimeout;
    }

    @Override
    public int getHeartbeatTime() {
        return mHeartbeatTime;
    }

    public void setHeartbeatTime(int heartbeatTime) {
        mHeartbeatTime = heartbeatTime;
    }

    @Override
    public void setQueueSize(int queueSize) {
        mQueueSize = queueSize;
    }

    @Override
    public int getQueueSize() {
        return mQueueSize;
    }

    /**
     * Adds the address to the list the session tries in turn.
     */
    @Override
    public void setNetworkAddr(NetworkAddr addr) {
        // Appends rather than replaces, so repeated calls build up the list in call order.
        mNetworkAddrList.add(addr);
    }

    @Override
    public int getDefaultNetworkAddr() {
        return mDefaultNetworkAddr;
    }

    @Override
    public void setDefaultNetworkAddr(int index) {
        mDefaultNetworkAddr = index;
    }

    @Override
    public List<NetworkAddr> getNetworkAddrList() {
        return mNetworkAddrList;
    }

    @Override
    public void setNetworkAddrList(List<NetworkAddr> list) {
        // Keeps the caller's list object itself, so later changes to that list are seen here.
        mNetworkAddrList = list;
    }

    @Override
    public NetworkAddr getNetworkAddr(int index) {
        // Throws IndexOutOfBoundsException for an index outside the list.
        return mNetworkAddrList.get(index);
    }

    @Override
    public String getTemplatePath() {
        return mTemplatePath;
    }

    @Override
    public void setTemplatePath(String templatePath) {
        mTemplatePath = templatePath;
    }

    @Override
    public String getClientType() {
        return mClientType;
    }

    @Override
    public void setClientType(String type) {
        mClientType = type;
    }

    @Override
    public String getAppVersion() {
        return mAppVersion;
    }

    @Override
    public void setAppVersion(String version) {
        mAppVersion = version;
    }

    @Override
    public String getAppKey() {
        return mAppKey;
    }

    @Override
    public void setAppKey(String appKey) {
        mAppKey = appKey;
    }

    @Override
    public String getAppSecret() {
        return mAppSecret;
    }

    @Override
    public void setAppSecret(String appSecret) {
        mAppSecret = appSecret;
    }
}
