/*
 * Holds the fields of one app lifecycle event. The constructor tags it with the RUNTIME type, and
 * NetworksCountly.sendAppRuntime sets every field before handing the event to the store.
 */
package com.dorvalia.countly;

public class CountlyRuntime extends CountlyBase {
    private String netOpr; // 运营商ID
    private String sourceDomain; // 来源域
    private String location; // 位置
    private String pageId;
    /**
     * Holds "0" or "1": init and outBackground pass "0", while destroy and enterBackground pass
     * "1".
     */
    private String mode; // 是否在前台

    protected CountlyRuntime() {
        setType(NetworksCountly.RUNTIME);
    }

    public String getNetOpr() {
        return netOpr;
    }

    public void setNetOpr(String netOpr) {
        this.netOpr = netOpr;
    }

    public String getSourceDomain() {
        return sourceDomain;
    }

    public void setSourceDomain(String sourceDomain) {
        this.sourceDomain = sourceDomain;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
