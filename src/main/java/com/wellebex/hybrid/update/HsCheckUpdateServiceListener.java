/*
 * Callbacks UpdateAndCheckService invokes to report progress, the finished result, or a failure.
 */
package com.wellebex.hybrid.update;

/**
 * 检查更新和下载更新的回调，在后台线程中调用
 */
public interface HsCheckUpdateServiceListener {
    void onError(HsCheckUpdateException e);

    void onProgress(long bytesDone, long bytesTotal);

    void onSuccess(Object result);
}
