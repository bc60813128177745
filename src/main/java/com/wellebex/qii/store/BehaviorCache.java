/*
 * Records page visits as timestamped JSON entries in an encrypted store held by the hybrid Core.
 * When 20 entries build up, it posts them with the guest id and resets the store to an empty
 * array. Page ids reach it through a small map to type codes, and unmapped ids are dropped. Each
 * add runs on a new thread that reads, appends to and writes back the stored array.
 */
package com.wellebex.qii.store;

import android.content.Context;
import android.text.TextUtils;

import com.wellebex.application.base.QIIConfig;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.qii.network.QIIHttpPost;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BehaviorCache {

	public static final String ACTION_DAPAN = "001"; // 大盘
	public static final String ACTION_PAIMING = "002"; // 排名
	public static final String ACTION_BANKUAI_PAIMING = "003"; // 板块排名
	public static final String ACTION_DTPD = "004";
	public static final String ACTION_SZBD = "005";
	public static final String ACTION_ZHP = "006";
	public static final String ACTION_L2 = "007"; // L2
	public static final String ACTION_FENSHI = "008"; // 分时
	public static final String ACTION_KLINE = "009"; // K线
	public static final String ACTION_MINGXI = "010"; // 明细
	public static final String ACTION_F10 = "011"; // F10
	
	/**
	 * The batch is sent once the array length, counting the new entry, reaches this value.
	 */
	private static final int USER_BEHAVIOR_DATA_SIZE = 20;
	private static final String ENCRYPTKEY3 = "hybrid600570";
	private static final String USER_BEHAVIOR_DATA = "user_behavior_data";
	/**
	 * Only these three page ids map to a type; the other ACTION codes can be recorded only by
	 * passing them straight to addAction.
	 */
	private static final HashMap<String, String> Activity2TypeMap = new HashMap<String, String>();

	static {
		Activity2TypeMap.put("STOCK_INDEX", BehaviorCache.ACTION_DAPAN);
		Activity2TypeMap.put("STOCK_SORT", BehaviorCache.ACTION_PAIMING);
		Activity2TypeMap.put("STOCK_BLOCK", BehaviorCache.ACTION_BANKUAI_PAIMING);
	}

	public static void addActionOnOpenPage(final Context context,
			final String acctivityId) {
		if (Activity2TypeMap.containsKey(acctivityId)) {
			addAction(context, Activity2TypeMap.get(acctivityId));
		}
	}

	public static void addAction(final Context context, final String type) {
	    
	    // 在子线程中处理，防止在UI线程花费太多时间
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // 1.解析出新的action
                    JSONObject action = new JSONObject();
                    action.put("type", type);

                    // 加入时间信息
                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss", Locale.getDefault()); // 定义日期格式

                    // The time is a yyyy-MM-dd HH:mm:ss string in the device's default locale and
                    // time zone.
                    action.put("time", dateFormat.format(new Date()));

                    // 2.原来的action的数组
                    String oldActions = HybridApplication.getInstance(context).getCore().getEncryptValue(USER_BEHAVIOR_DATA, ENCRYPTKEY3);
                    JSONArray oldActArr = null;
                    // An empty or missing stored value starts a new array; a stored value that is
                    // not valid JSON throws, and the catch below drops the whole add.
                    if (TextUtils.isEmpty(oldActions)) {
                        oldActArr = new JSONArray();
                    } else {
                        oldActArr = new JSONArray(oldActions);
                    }

                    // 3. 合并，缓存起来，达到20条时，发送并清空缓存
                    oldActArr.put(action);
                    String newActions = null;

                    // Example: with 19 stored entries the new one makes 20, so all 20 are sent and
                    // "[]" is stored; with 18 stored, the 19-entry array is saved.
                    if (oldActArr.length() >= USER_BEHAVIOR_DATA_SIZE) {
                        sendData(oldActArr);
                        newActions = "[]";
                    } else {
                        newActions = oldActArr.toString();
                    }

                    // 4.缓存数据
                    HybridApplication.getInstance(context).getCore().saveEncryptValue(USER_BEHAVIOR_DATA, newActions, ENCRYPTKEY3);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
	}

	/**
	 * 发送用户行为数据
	 */
	private static void sendData(JSONArray actionArray) {
		JSONObject params = new JSONObject();
		try {
			// A JSONException here is only logged, so the post still goes out with whatever fields
			// were set.
			params.put("bhvs", actionArray);
			params.put("guestId", QIIConfig.getGuestId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		QIIHttpPost.post("777", "bhvs", params,
				null);
	}

}
