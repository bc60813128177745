/*
 * Process-wide crash recorder kept as a lazily built singleton. init installs it as the default
 * uncaught-exception handler and remembers the handler it replaced. On a crash it builds a map of
 * thread name, activity class name and stack trace and passes it to NetworksCountly.sendEvent. It
 * then chains to the remembered handler.
 */
package com.dorvalia.countly;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Uncaught-exception handler: records the crash as the event "AppCrash" (thread, activity that
 * installed the handler, stack trace) in the store, where NetworksCountlyService sends it on a
 * later run, then hands the exception on to the handler that was installed before.
 */
public class CountlyCrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler = null;
    private String activityName = "";

    private CountlyCrashHandler() {
    }

    public static CountlyCrashHandler getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Holder idiom: the JVM builds instance on first access to this nested class, and class
     * loading makes that thread-safe without locks.
     */
    private static class SingletonHolder {
        static final CountlyCrashHandler instance = new CountlyCrashHandler();
    }

    public void init(Context context, Activity activity) {
        // A null activity is stored as "", so the crash map always gets a non-null activity value.
        activityName = activity == null ? "" : activity.getClass().getName();
        // 再次初始化时不能把自己当作上一个处理器
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Map<String, String> other = new HashMap<String, String>();
        other.put("thread", thread.getName());
        other.put("activity", activityName);
        other.put("exception", Log.getStackTraceString(ex));
        NetworksCountly.getInstance().sendEvent("AppCrash", other);
        // Null when init was never called or no default handler existed at that time; in that case
        // the exception stops here once it has been recorded.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
