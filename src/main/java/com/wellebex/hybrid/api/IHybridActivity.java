/*
 * Contract for activities that change themes, initialize from a Bundle plus a JSON script, and
 * report page id, animation and cache flags.
 */
package com.wellebex.hybrid.api;

import android.os.Bundle;

import org.json.JSONObject;

public interface IHybridActivity {
    void changeTheme(String theme);
    void initActivity(Bundle bundle, JSONObject script);
    String getAppTheme();
    boolean isEnableAnimation();
    boolean isCached();
    void setPageId(String id);
    String getPageId();
}
