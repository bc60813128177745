/*
 * Passes 0 as the icon to MenuItem, then stores the real icon resource id in the inherited mIcon
 * next to the badge flag.
 */
package com.wellebex.framework;

import com.wellebex.qii.model.MenuItem;

/**
 * 首页菜单项：菜单model加上"新"标识
 */
public class CommonMenuItem extends MenuItem {
    /** 是否显示"新"图标 */
    public boolean isShowNewIcon;

    public CommonMenuItem(int id, String title, String iconPath, int icon, boolean showNew) {
        super(id, title, iconPath, 0);
        mIcon = icon;
        isShowNewIcon = showNew;
    }
}
