/*
 * Base activity for hybrid pages. It keeps the theme and page id that the hybrid framework sets,
 * registers with ActivityManager and BackgroundCheck on create and resume, and is removed from
 * ActivityManager on finish. The property getters read typed values from the launch intent's
 * extras. They lowercase the key with the default locale, so extras must be stored under lowercase
 * names. They fall back to defaultValue when there are no extras or the value is null.
 */
package com.wellebex.qii.activity;

import android.app.Activity;
import android.os.Bundle;

import com.wellebex.hybrid.api.IHybridActivity;
import com.wellebex.hybrid.manager.ActivityManager;
import com.wellebex.qii.tools.BackgroundCheck;

import java.util.Locale;

public abstract class QiiBaseActivity extends Activity implements
        IHybridActivity {
    public String activityId = "QiiBaseActivity";
    private String mTheme;
    private String mPageId;

    @Override
    public void changeTheme(String theme) {
        this.mTheme = theme;
    }

    @Override
    public String getAppTheme() {
        return mTheme;
    }

    @Override
    public String getPageId() {
        return mPageId;
    }

    @Override
    public boolean isCached() {
        return true;
    }

    @Override
    public boolean isEnableAnimation() {
        return true;
    }

    @Override
    public void setPageId(String pageId) {
        this.mPageId = pageId;
    }

    @Override
    public void onCreate(Bundle saveStateBundle) {
        super.onCreate(saveStateBundle);
        ActivityManager.getInstance().create(this, saveStateBundle);
        BackgroundCheck.onCreate(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        BackgroundCheck.onResume(this);
        ActivityManager.getInstance().resume(this);
    }

    @Override
    public void finish() {// 程序退出,activity移除
        super.finish();
        // Removal happens after super.finish(), so ActivityManager stops tracking the activity
        // only once it is finishing.
        ActivityManager.getInstance().remove(this);
    }

    public boolean getBooleanProperty(String key, boolean defaultValue) {
        Boolean result = defaultValue;
        Bundle params = this.getIntent().getExtras();

        if (params != null) {
            key = key.toLowerCase(Locale.getDefault());
            try {
                // A stored value that is not a Boolean goes to the catch, where only the exact
                // text "true" gives true; for example, "TRUE" or "1" gives false.
                result = (Boolean) params.get(key);
            } catch (ClassCastException e) {
                String value = params.get(key).toString();

                if ("true".equals(value)) {
                    result = true;
                } else {
                    result = false;
                }
            }

            if (result == null)
                result = defaultValue;
        }

        return result;
    }

    public int getIntegerProperty(String key, int defaultValue) {
        int result = defaultValue;
        Bundle params = this.getIntent().getExtras();

        if (params != null) {
            key = key.toLowerCase(Locale.getDefault());
            Integer value = null;

            try {
                value = (Integer) params.get(key);
            } catch (ClassCastException e) {
                // A value that is not an Integer is parsed from its text, so "12" gives 12.
                // Non-numeric text throws NumberFormatException to the caller.
                value = Integer.parseInt(params.get(key).toString());
            }

            if (value != null)
                result = value.intValue();
        }

        return result;
    }

    public String getStringProperty(String key, String defaultValue) {
        String result = defaultValue;
        Bundle params = this.getIntent().getExtras();

        if (params != null) {
            key = key.toLowerCase(Locale.getDefault());
            // Bundle.getString returns null for a value of another type, so such a value also
            // falls back to defaultValue.
            String value = params.getString(key);

            if (value != null)
                result = value;
        }

        return result;
    }
}
