/*
 * Page record with a mode, a page id and a raw Map of extras, which Gson writes into the JSON
 * beside the base fields.
 */
package com.dorvalia.countly;

import java.util.Map;

/**
 * Page record. Its type is fixed to PAGE in the constructor.
 */
public class CountlyPage extends CountlyBase {
    private int mode; // 0打开 1关闭
    private String pageId;
    private Map other;

    protected CountlyPage() {
        setType(NetworksCountly.PAGE);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setOther(Map other) {
        this.other = other;
    }
}
