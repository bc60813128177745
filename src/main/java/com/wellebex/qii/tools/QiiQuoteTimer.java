/*
 * Runs one app-wide timer on a background HandlerThread named "timer" and calls every registered
 * callback once per interval of S_TIME milliseconds. The static initializer reads the interval
 * from preferences for the current network type, starts the thread and schedules the first tick;
 * each accepted tick schedules the next one. Callbacks run on the timer thread, not on the UI
 * thread. The class needs the CommonApplication instance to exist when it is first loaded.
 */
package com.wellebex.qii.tools;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.qii.network.QIIHttpPost;

import java.util.ArrayList;

/**
 * 行情模块定时器，所有行情界面都通过这 个定时器来刷新数据
 */   
public final class QiiQuoteTimer {    
    private QiiQuoteTimer() {}    
    /**
	 * 当间隔时间超出此值时后马上刷新
	 */	    
    public static int S_TIME = 5000; 
    private static ArrayList<ITimerCallback> S_Callbacks;
    private static Handler mTimerHandler;
    /**
     * Uptime of the last accepted tick; it starts at 0, so the first delayed message always
     * passes.
     */
    private static long sLastSendTime = 0;
    static {
        int time = getTime();
        // A stored 0 keeps the 5000 ms default; 10 seconds becomes 10000 ms.
        if(time != 0)
            S_TIME = time * 1000;
        S_Callbacks = new ArrayList<ITimerCallback>();
        HandlerThread uIhandlerThread = new HandlerThread("timer");
        uIhandlerThread.start();
        mTimerHandler = new Handler(uIhandlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {	
                // Measured on the clock the delayed message is timed by (uptime).
                final long time = SystemClock.uptimeMillis();
                // A message that arrives too early is dropped without scheduling another one: 2000
                // ms after the last tick with S_TIME 5000 gives 2300, which is below 5000.
                if ((time - sLastSendTime) + 300 >= S_TIME) { //为照顾短时间误差增加300毫秒，否则定时5秒，系统只是间隔4999毫秒，结果定时器便不会触发
                    // A negative interval from preferences skips the callbacks but still
                    // reschedules.
                    if (S_TIME >= 0) {
                        onTimer();
                    }
                    sLastSendTime = time;
                    // The message code is just the interval value; handleMessage never reads it.
                    mTimerHandler.sendEmptyMessageDelayed(S_TIME,S_TIME);
                }							
                return true;
            }
        });  
        
        mTimerHandler.sendEmptyMessageDelayed(S_TIME,S_TIME);
    }  
    
    /**
	 * 根据网络类型读取行情刷新时间
	 * @return 刷新时间（秒）
	 */
    public static int getTime(){
        // Mode 1 is passed as given; both keys default to 5 seconds when unset.
        SharedPreferences preference = CommonApplication.getInstance().getSharedPreferences("pref_user_info", 1);
        return QIIHttpPost.isWiFiConnected() ? 
                preference.getInt("qii_settings_quote_refresh_time_wifi", 5) :
                    preference.getInt("qii_settings_quote_refresh_time_gsm", 5);
    }
    
    /**
	 * 设置行情刷新时间
	 * @param second 秒
	 */
    public static void setTimerInteval(int second){
        // Zero or negative values, and the current value, are ignored.
        if(second > 0) {
            int newTime = second * 1000;
            if(newTime != S_TIME){
                S_TIME = newTime;
                // Posts an extra message while the old one stays queued; whichever arrives too
                // soon is filtered out by the interval check.
                mTimerHandler.sendEmptyMessageDelayed(S_TIME, S_TIME);
            }
        }        
    }  

    /**
	 * 定时器通知
	 */
	private static void onTimer() {
		synchronized (S_Callbacks) {	
			// Iterates over a copy so a callback can call regester or remove on this thread
			// without breaking the loop; one callback throwing does not stop the rest.
			for (ITimerCallback c : new ArrayList<ITimerCallback>(S_Callbacks)) {
				try{
					c.onTimer();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}  
	
	/**
	 * 注册时间到通知
	 * 注册后不用后一定要移除
	 * @param c
	 */
	public static void regester(ITimerCallback c) {
		if (c != null) {// 重复加入过滤
			synchronized (S_Callbacks) {
				// Duplicates are ignored, so each callback fires at most once per tick.
				if(!S_Callbacks.contains(c)){
					S_Callbacks.add(c);
				}
			}
		}
	}

	/**
	 * 移除注册的时间通知
	 * @param c
	 */
	public static void remove(ITimerCallback c) {
		if (c != null) {
			synchronized (S_Callbacks) {
				// Unknown or already removed callbacks are ignored.
				if(S_Callbacks.contains(c)){
					S_Callbacks.remove(c);
				}
			}
		}
	}	
	
	 /**
     * 定时器 
	 */
	public static interface ITimerCallback{
		/**
		 * 定时器触发回调
		 */		
		public void onTimer(); 
	} 
}
