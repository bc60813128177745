/*
 * Carries the device and app details that callers fill in through the setters. The protected
 * constructor limits creation to this package and to subclasses. The inherited getEvent writes
 * these fields next to the common ones.
 */
package com.dorvalia.countly;

/**
 * Client (device and app) record. Its type is fixed to CLIENT in the constructor.
 */
public class CountlyClient extends CountlyBase {
    private String channel; // 渠道
    private String brand; // 手机品牌
    private String deviceType; // 手机型号
    private String operSystem; // 系统版本
    private String resolution; // 分辨率
    private String version; // 应用版本

    protected CountlyClient() {
        setType(NetworksCountly.CLIENT);
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setOperSystem(String operSystem) {
        this.operSystem = operSystem;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
