/*
 * Checked exception given to update listeners' onError, carrying a message and an optional cause.
 */
package com.wellebex.hybrid.update;

/**
 * 检查或下载更新失败
 */
public class HsCheckUpdateException extends Exception {

    public HsCheckUpdateException(String message) {
        super(message);
    }

    public HsCheckUpdateException(String message, Throwable cause) {
        super(message, cause);
    }
}
