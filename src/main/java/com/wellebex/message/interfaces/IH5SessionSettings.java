/*
 * Holds the session configuration that HsH5Session reads: server addresses with a default index
 * that is tried first, a template path that prefixes the saved template and properties files, the
 * app key and secret used in user requests, and timeout, queue and heartbeat values.
 */
package com.wellebex.message.interfaces;

import com.wellebex.message.net.NetworkAddr;

import java.util.List;

public interface IH5SessionSettings {

    void setTimeout(int timeout);

    int getTimeout();

    int getHeartbeatTime();

    void setQueueSize(int queueSize);

    int getQueueSize();

    void setNetworkAddr(NetworkAddr addr);

    int getDefaultNetworkAddr();

    void setDefaultNetworkAddr(int index);

    List<NetworkAddr> getNetworkAddrList();

    void setNetworkAddrList(List<NetworkAddr> list);

    NetworkAddr getNetworkAddr(int index);

    String getTemplatePath();

    void setTemplatePath(String templatePath);

    String getClientType();

    void setClientType(String type);

    String getAppVersion();

    void setAppVersion(String version);

    String getAppKey();

    void setAppKey(String appKey);

    String getAppSecret();

    void setAppSecret(String appSecret);
}
