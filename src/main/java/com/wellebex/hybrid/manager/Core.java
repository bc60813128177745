/*
 * Gives page code one facade for navigation, stored data and events, bound to whichever Context
 * last called getInstance. openPage looks a template up in the TemplateParser and either starts
 * the mapped Activity with the template name and JSON argument in its extras, or routes fragment
 * templates to the current FragmentActivity or through the FRAGMENT_ACTIVITY template. Back, tab
 * and page-removal calls are passed to the current HybridActivity, FragmentActivity or
 * ActivityManager. Values live in two SharedPreferences files, one holding values passed through
 * Encrypt3Des, and each event goes both to a local broadcast and to in-process listeners kept in
 * two maps, one by event name and one by handler id.
 */
package com.wellebex.hybrid.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.wellebex.hybrid.api.IHybridActivity;
import com.wellebex.hybrid.app.FragmentActivity;
import com.wellebex.hybrid.app.HybridActivity;
import com.wellebex.hybrid.utils.DataCache;
import com.wellebex.hybrid.utils.Encrypt3Des;
import com.wellebex.hybrid.utils.JsonUtils;
import com.wellebex.hybrid.utils.ResUtil;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONObject;

public class Core {

	public static final String TAG = Core.class.getName();

	/**
	 * Counter behind generateEventId; being static, it increases by one per registration across
	 * every use of this class in the process.
	 */
	private static long sEventId = 0L;

	private static Core instance = null;
	private Context context;
	/**
	 * Listeners per event name, in registration order; created on the first registration.
	 */
	private HashMap<String, LinkedList<IHybridBroadcastListener>> mIHybridBroadcastListenerContainers = null;
	/**
	 * Maps each handler id returned by addHybridBroadcastListener to its listener, so
	 * removeHybridBroadcastListener can find it again.
	 */
	private HashMap<String, IHybridBroadcastListener> mIHybridBroadcastListenerMaps = null;

	private Core(Context context) {
		this.context = context;
	}

	public static Core getInstance(Context context) {
		if (instance == null) {
			synchronized (Core.class) {
				if (instance == null) {
					instance = new Core(context);
				}
			}
		}

		// Each call rebinds the shared instance to the passed Context, so openPage, back and the
		// preference methods act on the most recently bound page.
		if (instance.context != context) {
			instance.context = context;
		}

		return instance;
	}

	/**
	 * 
	 * @param template
	 *            模板名称
	 * @param argument
	 *            向控件传递的参数,Json格式
	 */
	public void openPage(String template, JSONObject argument) {
		openPage(template, argument, null);
	}

	/**
	 * 
	 * @param template
	 *            模板名称
	 * @param argument
	 *            向控件传递的参数,Json格式
	 */
	public void openPage(String template, JSONObject argument, Bundle bundle) {


		// Works only when the bound Context is an IHybridActivity; otherwise it logs whether the
		// Context is null or of another type and opens nothing.
		if (IHybridActivity.class.isInstance(instance.context)) {

			IHybridActivity a = (IHybridActivity) instance.context;

			// 从模板中获取要跳转的activity信息
			TemplateParser tp = HybridApplication.getInstance(instance.context).getTemplateParser();
			TemplateItem template_item = tp.getTemplate(template);

			if (template_item == null) {
				Log.i(TAG, "undefined template '" + template + "'");
			} else {

				// A fragment template opens inside the current page when that page is a
				// FragmentActivity; otherwise the template's bundle and fragment class name are
				// added and the method calls itself with FRAGMENT_ACTIVITY, which ends only if
				// that template maps to an Activity.
				if (template_item.isFragment()) {
					FragmentActivity activity = null;

					if(a instanceof FragmentActivity){
						activity = (FragmentActivity)a;
					}

					if(activity != null){
						activity.onOpenPage(template, argument, bundle);
					}else{
						// 非FragmentActivity页面在FRAGMENT_ACTIVITY中打开该Fragment
						if (bundle == null) {
							bundle = new Bundle();
						}
						bundle.putAll(template_item.getBundle());
						bundle.putString("hl_key_fragment_class", template_item.getClazz().getName());
						openPage("FRAGMENT_ACTIVITY", argument, bundle);
					}
				} else {
					// 构建跳转intent
					Intent intent = new Intent();
					intent.setClass(instance.context, template_item.getClazz());

					if (bundle == null) {
						bundle = new Bundle();
					}
					// Template entries are added after the caller's entries, so on a clashing key
					// the template's value wins; the template name and argument are then set last.
					bundle.putAll(template_item.getBundle());

					// 放入公用数据
					bundle.putString("hl_key_template_name", template);
					if (argument != null) {
						// The argument travels as a JSON string under hl_key_argument, which
						// ActivityManager.create reads back with getStringExtra and parses.
						bundle.putSerializable("hl_key_argument", argument.toString());
					}
					intent.putExtras(bundle);

					// An hl_key_request_code in the bundle starts the page for a result with that
					// code; otherwise the bound Context starts it normally.
					if (bundle.containsKey("hl_key_request_code") && a != null) {
						((Activity) a).startActivityForResult(intent, bundle.getInt("hl_key_request_code", 0));
					} else {
						instance.context.startActivity(intent);
					}

					// 设置动画
					setCustomAnimations(a, bundle);
				}
			}
		} else {
			if (instance.context == null) {
				Log.e(TAG, "Core.instance.context is null");
			} else {
				Log.e(TAG, "Core.instance.context is not IHybridActivity!");
			}
		}
	}

	/**
	 * 改变页面切换动画
	 *
	 * @param toActivity
	 *            当前页面
	 * @param bundle
	 */
	public final void setCustomAnimations(IHybridActivity toActivity, Bundle bundle) {
		// Defaults come from Config and can be overridden per call with hl_key_anim_in and
		// hl_key_anim_out in the bundle; pages that disable animation are left untouched.
		if (toActivity != null && toActivity.isEnableAnimation()) {
			Activity a = (Activity) toActivity;
			// 设置默认动画
			int animIn = HybridApplication.getInstance(a).getConfig().getAnimIn();
			int animOut = HybridApplication.getInstance(a).getConfig().getAnimOut();

			if (bundle != null && bundle.containsKey("hl_key_anim_in")) {
				animIn = bundle.getInt("hl_key_anim_in", animIn);
			}

			if (bundle != null && bundle.containsKey("hl_key_anim_out")) {
				animOut = bundle.getInt("hl_key_anim_out", animOut);
			}

			// overridePendingTransition affects the transition just started, which is why openPage
			// calls this right after startActivity.
			a.overridePendingTransition(animIn, animOut);
		}
	}

	// 默认回到上一页面,代码调用
	public void back() {
		// Does nothing unless the bound Context is a HybridActivity.
		if (HybridActivity.class.isInstance(instance.context)) {
			HybridActivity a = (HybridActivity) instance.context;
			a.back();
		}
	}

	/**
	 * 默认回到上一页面,代码调用
	 * 
	 * @param pageId
	 *            要回到的页面
	 */
	public void back(String pageId) {
		if (HybridActivity.class.isInstance(instance.context)) {
			HybridActivity a = (HybridActivity) instance.context;
			a.back(pageId);
		}
	}

	/**
	 * 默认回到上一页面,代码调用
	 * 
	 * @param id
	 *            FragmentActivity里的fragment容器id
	 */
	public void back(int id) {
		back(id, null);
	}

	/**
	 * 默认回到上一页面,代码调用
	 * 
	 * @param id
	 *            FragmentActivity里的fragment容器id
	 * @param pageId
	 *            要回到的页面
	 */
	public void back(int id, String pageId) {

		// A FragmentActivity handles the back within container id; any other page falls back to
		// back(pageId) and ignores id.
		if(FragmentActivity.class.isInstance(instance.context)){
			FragmentActivity a = FragmentActivity.class.cast(instance.context);
			a.back(id,pageId);
		}else{
			back(pageId);
		}
	}

	/**
	 * 根据json参数（fid、pageid）返回页面
	 *
	 * @param object
	 */
	public void back(JSONObject object) {
		// Reads the container id from fid and the target page from pageid, then routes both
		// through back(int, String).
		int id = JsonUtils.getInt(object, "fid");

		String pageId = JsonUtils.getStr(object, "pageid", null);
		back(id,pageId);
	}

	public void removePage(String pageId) {
		ActivityManager.getInstance().removePage(pageId);
	}

	public void setEncryptKey1(String key1) {
		// Writes a static field of Encrypt3Des, so the value is shared by the whole process rather
		// than this instance.
		Encrypt3Des.sEncryptKey1 = key1;
	}

	public void setEncryptKey2(String key2) {
		Encrypt3Des.sEncryptKey2 = key2;
	}

	/**
	 * @param key
	 * @return
	 * @ 取得加密的数据值
	 */
	public String getEncryptValue(String key, String vector) throws Exception {
		// 得到加密处理后的值
		String value = Encrypt3Des.decrypt(
				context.getSharedPreferences(SharedPreferencesFileName, Context.MODE_PRIVATE).getString(key, ""),
				vector);
		// The stored string is read from the SharedPreferencesFileName file, with an empty string
		// for a missing key, and decrypted with vector; decryption errors reach the caller.
		return value;
	}

	/**
	 * @param key
	 * @return
	 * @ 加密数据值保存
	 */
	public String saveEncryptValue(String key, String Value, String encryptionKey) throws Exception {
		// Encrypts first, so a failing encryption throws before anything is written; commit writes
		// synchronously and the encrypted string is returned.
		String result = Encrypt3Des.encrypt(Value, encryptionKey);
		SharedPreferences settings = context.getSharedPreferences(SharedPreferencesFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor localEditor = settings.edit();
		localEditor.putString(key, result);
		localEditor.commit();
		return result;
	}

	public Object readAppDataForKey(String key) {
		return DataCache.readAppDataForKey(key);
	}

	public void writeAppDataForKey(String key, Object data) {
		DataCache.writeAppDataForKey(key, data);
	}

	public Object readDataSet(String setName, String key) {
		return DataCache.readDataSetWithSet(setName, key);
	}

	public void writeDataSet(String setName, String key, Object data) {
		DataCache.writeDataSet(setName, key, data);
	}

	public void removeDataSet(String setName) {
		DataCache.removeDataSet(setName);
	}

	/**
	 * @param key
	 * @return
	 */
	public String readConfig(String key) {
		// Returns an empty string rather than null for a missing key.
		SharedPreferences set = context.getSharedPreferences(sConfigSharedPreferencesFileName, Context.MODE_PRIVATE);
		String Value = set.getString(key, "");
		return Value;
	}

	/**
	 * @param key
	 * @param content
	 */
	public void writeConfig(String key, String content) {
		SharedPreferences sPreferences = context.getSharedPreferences(sConfigSharedPreferencesFileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sPreferences.edit();
		// Empty or null content deletes the key, so readConfig then returns an empty string either
		// way; an empty key changes nothing, though commit still runs.
		if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(content)) {
			ed.putString(key, content);
		} else if (!TextUtils.isEmpty(key)) {
			ed.remove(key);
		}
		// 最后提交
		ed.commit();

	}

	/**
	 * 读取系统配置
	 * 
	 * @param key
	 * @return
	 */
	public String readInfoConfig(String key) {
		// Reads the system.conf values held by Config, not the preferences used by readConfig;
		// calling it also rebinds Config to this Context.
		return Config.getIntance(context).getConfigByKey(key);
	}

	/**
	 * 写系统配置
	 * 
	 * @param key
	 * @param value
	 */

	public void writeInfoConfig(String key, String value) {
		Config.getIntance(context).setConfigByKey(key, value);
	}

	/**
	 * @param index
	 *            从0开始
	 */
	public void switchToTab(final int index) {
		// Acts on the top of the ActivityManager stack rather than the bound Context, and only
		// when it is a FragmentActivity; the view lookup runs on that page's UI thread.
		Activity activity = ActivityManager.getInstance().getCurrentActivity();

		if (activity instanceof FragmentActivity) {
			final Activity a = activity;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					View view = a.findViewById(ResUtil.getID(a, "hl_hybrid_tab_host"));
					if (view != null && RadioGroup.class.isInstance(view)) {
						RadioGroup radioGroup = RadioGroup.class.cast(view);
						// An index outside 0 to childCount-1, or a child that is not a
						// RadioButton, is ignored; e.g. with three tabs, index 3 does nothing.
						if (index > -1 && index < radioGroup.getChildCount()) {
							view = radioGroup.getChildAt(index);
							if (view != null && RadioButton.class.isInstance(view)) {
								radioGroup.check(view.getId());
							}
						}
					}
				}
			});
		}
	}

	/**
	 * 发送广播
	 * 
	 * @param eventName
	 *            自定义广播名称
	 */
	public void sendHybridBroadcast(String eventName, JSONObject data) {
		// A null or empty event name sends nothing; null data becomes an empty object, so both
		// channels always receive a JSON value.
		if (eventName != null && !eventName.isEmpty()) {
			if (data == null) {
				data = new JSONObject();
			}

			Intent localIntent = new Intent("com.wellebex.hybrid.web.broadcast");
			localIntent.putExtra("event_data", data.toString());
			localIntent.putExtra("event_name", eventName);
			// The local broadcast carries the data as a string under event_data and the name under
			// event_name; in-process listeners then get the JSONObject itself, called on the
			// sender's thread.
			LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);

			if (mIHybridBroadcastListenerContainers != null) {
				LinkedList<IHybridBroadcastListener> list = mIHybridBroadcastListenerContainers.get(eventName);
				if (list != null) {
					// Iterates over a copy so a listener may add or remove listeners for this
					// event during its callback without disturbing the loop.
					for (IHybridBroadcastListener iHybridBroadcastListener : new LinkedList<IHybridBroadcastListener>(list)) {
						iHybridBroadcastListener.onMessage(eventName, data);
					}
				}
			}
		}
	}

	public interface IHybridBroadcastListener {
		public void onMessage(String eventName, JSONObject data);
	}

	/**
	 * SharedPreferences文件名
	 */
	public static String SharedPreferencesFileName = "hybrid-spf";
	/**
	 * Both names are public and mutable, so changing one later points every read and write at a
	 * different preferences file.
	 */
	public static String sConfigSharedPreferencesFileName = "hybrid-config";

	// 关闭所有页面
	public void clearAllPages() {
		ActivityManager.getInstance().clearAllPages();
	}

	/**
	 * 获取一个自增的事件id
	 * 
	 * @return
	 */
	private static long generateEventId() {
		// Post-increment, so the first id is 0 and the first handler registered for login gets
		// login_0.
		return sEventId++;
	}

	public String addHybridBroadcastListener(String eventName,
			IHybridBroadcastListener iHybridBroadcastListener) {
		String result = null;
		// Returns null without registering when the name is empty or the listener is null. The
		// same listener may be registered more than once; each registration gets its own id and
		// each one is called per event.
		if (eventName != null && !eventName.isEmpty() && iHybridBroadcastListener != null) {

			if (mIHybridBroadcastListenerContainers == null) {
				mIHybridBroadcastListenerContainers = new HashMap<String, LinkedList<IHybridBroadcastListener>>();
			}

			if (mIHybridBroadcastListenerMaps == null) {
				mIHybridBroadcastListenerMaps = new HashMap<String, IHybridBroadcastListener>();
			}

			LinkedList<IHybridBroadcastListener> list = mIHybridBroadcastListenerContainers.get(eventName);

			if (list == null) {
				list = new LinkedList<IHybridBroadcastListener>();
				mIHybridBroadcastListenerContainers.put(eventName, list);
			}

			list.add(iHybridBroadcastListener);
			// The id is the event name, '_' and the counter, e.g. pay_done_5; removal splits at
			// the last '_', so event names may contain underscores themselves.
			result = String.format("%s_%d", eventName, generateEventId());

			// 保存为eventHandlerId和IHybridBroadcastListener映射关系
			mIHybridBroadcastListenerMaps.put(result, iHybridBroadcastListener);
		}

		return result;
	}

	public void removeHybridBroadcastListener(String eventHandlerId) {
		if (eventHandlerId != null && !eventHandlerId.isEmpty() && eventHandlerId.contains("_")) {
			if (mIHybridBroadcastListenerContainers != null && mIHybridBroadcastListenerMaps != null) {
				// Splitting at the last '_' recovers the event name, e.g. pay_done_5 gives
				// pay_done. The listener is found by id, and LinkedList.remove drops only its
				// first matching entry, so one call undoes one registration.
				String eventName = eventHandlerId.substring(0, eventHandlerId.lastIndexOf("_"));
				IHybridBroadcastListener listener = mIHybridBroadcastListenerMaps.remove(eventHandlerId);
				if (listener != null) {
					LinkedList<IHybridBroadcastListener> list = mIHybridBroadcastListenerContainers.get(eventName);
					if (list != null) {
						if (list.contains(listener)) {
							list.remove(listener);
						}
					}
				}
			}
		}
	}
}
