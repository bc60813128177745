/*
 * Resolves resource ids by name at run time through Resources.getIdentifier, mostly in the app's
 * own package, and hands out new view ids from a counter. Lookups that find nothing return 0, and
 * the value getters turn a 0 id into their fallback before reading from Resources.
 */
package com.wellebex.hybrid.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 按名称查找资源（找不到时返回0或null），以及生成控件id
 */
public class ResUtil {
    /**
     * Generated ids live in package 0x0f, clear of the app's (0x7f) and the system's (0x01) ids,
     * so they also serve as View.setTag(int, Object) keys.
     */
    private static final AtomicInteger sNextId = new AtomicInteger(0x0f000001);

    public static int generateId() {
        // getAndIncrement keeps ids distinct across threads; each call returns the next number in
        // sequence.
        return sNextId.getAndIncrement();
    }

    /**
     * @param resourceName "R.type.name", or "package.R.type.name" for another package's resource
     * @return the resource id, 0 if there is none
     */
    public static int getResourceId(Context context, String resourceName) {
        if (context == null || resourceName == null) {
            return 0;
        }
        // lastIndexOf finds the "R." marker. Example: "R.drawable.icon" splits into drawable and
        // icon in the app's package. "android.R.color.black" gives r = 8, so the package is
        // "android". A name without "R.", or without exactly two parts after it (such as
        // "R.drawable"), returns 0.
        int r = resourceName.lastIndexOf("R.");
        String[] parts = resourceName.substring(r < 0 ? 0 : r + 2).split("\\.");
        if (r < 0 || parts.length != 2) {
            return 0;
        }
        // r - 1 drops the dot before "R.".
        String pkg = r == 0 ? context.getPackageName() : resourceName.substring(0, r - 1);
        return context.getResources().getIdentifier(parts[1], parts[0], pkg);
    }

    private static int getId(Context context, String name, String type) {
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getID(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static Drawable getDrawable(Context context, String name) {
        int id = getDrawableId(context, name);
        return id == 0 ? null : context.getResources().getDrawable(id);
    }

    public static int getColor(Context context, String name) {
        int id = getId(context, name, "color");
        return id == 0 ? 0 : context.getResources().getColor(id);
    }

    public static int getInteger(Context context, String name, int defaultValue) {
        int id = getId(context, name, "integer");
        return id == 0 ? defaultValue : context.getResources().getInteger(id);
    }

    public static float getDimension(Context context, String name) {
        int id = getId(context, name, "dimen");
        // getDimension returns the value already converted to pixels for the current display.
        return id == 0 ? 0 : context.getResources().getDimension(id);
    }
}
