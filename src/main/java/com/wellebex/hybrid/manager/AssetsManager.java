/*
 * Supplies the URL prefix a WebView uses to load files bundled in the app's assets folder.
 */
package com.wellebex.hybrid.manager;

import android.content.Context;

/**
 * app下assets的路径
 */
public class AssetsManager {
    private static final String ASSETS_PATH = "file:///android_asset/";

    private final Context context;

    public AssetsManager(Context context) {
        this.context = context;
    }

    public String getAssetsPath() {
        return ASSETS_PATH;
    }
}
