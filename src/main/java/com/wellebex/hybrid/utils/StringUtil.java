/*
 * Null-safe emptiness check for strings: a null reference and a zero-length string both count as
 * empty.
 */
package com.wellebex.hybrid.utils;

/**
 * 字符串工具
 */
public class StringUtil {

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
