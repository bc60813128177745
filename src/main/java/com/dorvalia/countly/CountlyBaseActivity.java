/*
 * Reports app-level backgrounding and return to the NetworksCountly singleton from activity stop
 * and resume callbacks. onStop records backgrounding only when the process is no longer
 * foreground, and clears a per-instance flag. onResume uses that flag to record the return, then
 * calls the subclass hook.
 */
package com.dorvalia.countly;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * <p/>
 * 解决countly中activity不可见 (挂起)时设置不准确的问题。
 * <p/>
 * 使用方法：每一个activity集成这个基类，或者至少有一个activity集成这个基类就行。
 */
public class CountlyBaseActivity extends Activity {

    /**
     * The flag is per instance, so only the activity that saw the app leave the foreground reports
     * the return; switching activities inside the app leaves it true.
     */
    private boolean isActive = true; // 不可见的时候设置为false

    @Override
    protected void onStop() {
        super.onStop();
        if (!isAppOnForeground()) {
            NetworksCountly.getInstance().enterBackground();
            doSomethingOnStop();
            isActive = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isActive) {
            NetworksCountly.getInstance().outBackground();
            doSomethingOnResume();
            isActive = true;
        }
    }

    /**
     * Empty hooks for subclasses; each runs after the tracker call and before the flag changes.
     */
    protected void doSomethingOnStop() {

    }

    protected void doSomethingOnResume() {

    }

    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // With no process list the app counts as not in the foreground, so onStop reports
        // backgrounding.
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
